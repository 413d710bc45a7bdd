package com.mivivio.spcfit.model.bluethootLE;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Hooks of ActivityTrackerManager (link events) and ActivityTracker (one per decoded answer of the
 * band). Every hook has an empty body, so a subclass overrides only the events it handles. They
 * may run on a Bluetooth thread.
 */
abstract public class ActivityTrackerCallback {
    public void connected(ActivityTracker tracker){}
    public void disconnected(){}
    public void deviceToConnectNotFound(){}
    public void foundDevice(BluetoothDevice device){}
    public void foundDevices(ArrayList<BluetoothDevice> devices){}

    /**
     * error is true when the band holds another bonding password (or none).
     */
    public void safeBondingSendPassword(boolean error){}
    public void safeBondingStatus(boolean error){}

    public void getTime(Calendar time){}
    /**
     * gender is 1 for a man; height and stepLength in cm, weight in kg.
     */
    public void getPersonalInformation(int gender, int age, int height, int weight, int stepLength, String serialNumber){}
    public void getTargetSteps(int targetSteps){}
    public void getSleepMonitorMode(boolean mode){}
    public void switchSleepMonitorMode(){}

    /**
     * Calories in 1/100 kcal, distance in 1/100 km, activity time in minutes.
     */
    public void realTimeMeterMode(int steps, int aerobicSteps, int calories, int distance, int activityTime){}
    public void getCurrentActivityInformation(int steps, int aerobicSteps, int calories, int distance, int activityTime){}

    /**
     * The two parts of a day's totals. date is null when the band holds nothing for that day.
     */
    public void getTotalActivityData0(byte index, Calendar date, int steps, int aerobicSteps, int calories){}
    public void getTotalActivityData1(byte index, Calendar date, int distance, int activityTime){}

    /**
     * A day's details come as 96 quarter hours (index 0 to 95), each either activity or sleep
     * samples (time of each sample to its quality), or as one "without data" answer.
     */
    public void getDetailActivityDataWithOutData(){}
    public void getDetailActivityDataActivityData(int index, Calendar date, int steps, int aerobicSteps, int calories, int distance){}
    public void getDetailActivityDataSleepQuality(int index, Calendar date, HashMap<Calendar, Integer> data){}

    /**
     * Live ECG: samples (0 to 255 each) and heart rate.
     */
    public void ECGMode(byte[] data){}
    public void ECGMode(int hearthBeat){}
    /**
     * One stored ECG record; date is null for an empty record.
     */
    public void getECGData(Calendar date, int hearthBeat){}
}

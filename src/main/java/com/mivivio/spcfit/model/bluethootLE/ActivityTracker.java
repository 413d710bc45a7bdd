package com.mivivio.spcfit.model.bluethootLE;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.model.common.Utils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A connected band and its commands.
 *
 * Protocol: one service (SERVICE) with a write characteristic (COMMAND) and a notify
 * characteristic (ANSWER, enabled through its CLIENT_CONFIG descriptor).
 * A request is [opcode, arguments...]; every request is answered on ANSWER with one or more
 * [opcode, last, payload...], last = 1 on the final answer. Only one request is in flight: the next
 * one is written after the final answer of the previous one, taken from a priority queue (the
 * trailing int of each command is its priority, 0 before 1, first in first out within a priority).
 * Live answers (real-time meter, ECG samples and rate) come unasked with last = 0.
 * Numbers are unsigned big endian: b = 1 byte, u16 = 2 bytes, u24 = 3 bytes.
 * A day is [yy, MM, dd] (year - 2000, month 1-12); a time is [yy, MM, dd, HH, mm, ss].
 *
 *  op  request                 answer payload
 *  01  get time                time
 *  02  set time: time          -
 *  03  get personal info       gender(1 = man), age, height cm, weight kg, stride cm (b each)
 *  04  set personal info: same -
 *  05  get target steps        u24
 *  06  set target steps: u24   -
 *  07  get sleep monitor mode  b (1 = on)
 *  08  switch sleep mode       -
 *  09  current activity        steps, aerobic steps, calories (1/100 kcal), distance (1/100 km),
 *                              activity time (minutes): u24 each
 *  0A  day totals: b index     two answers: [0A, 0, index, has, day, steps, aerobic, calories]
 *      (0 today .. 29)         then [0A, 1, index, has, day, distance, activity time] (u24 each;
 *                              has = 0: nothing stored that day)
 *  0B  day details: b index    96 answers [0B, last, quarter 0..95, kind, day, ...]:
 *                              kind 0 activity: steps, aerobic, calories, distance (u16 each);
 *                              kind 1 sleep: 8 qualities (b) at minutes 0, 2, .., 14 of the quarter;
 *                              or one answer [0B, 1, 0, 2] when the day holds nothing
 *  0C  start real-time meter   as 09, then again unasked (last = 0) while steps change
 *  0D  start ECG mode          -, then unasked 0F samples (b each) and 10 heart rate (b)
 *  0E  stop ECG mode           -
 *  11  ECG record: b index 0-9 index, has, time, heart rate (b); index 0 is the oldest
 *  12  send bonding password: 6 ASCII bytes    b error (1 = the band holds another one)
 *  13  save bonding password: 6 ASCII bytes    b error (answered once the wearer accepts it)
 *  14  reset to factory settings               -
 */
public class ActivityTracker {
    public static final UUID SERVICE = UUID.fromString("5a1c0001-9c4e-4f1b-8a2d-0b5d3e7f9600");
    public static final UUID COMMAND = UUID.fromString("5a1c0002-9c4e-4f1b-8a2d-0b5d3e7f9600");
    public static final UUID ANSWER = UUID.fromString("5a1c0003-9c4e-4f1b-8a2d-0b5d3e7f9600");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final byte GET_TIME = 0x01, SET_TIME = 0x02, GET_PERSONAL_INFORMATION = 0x03,
            SET_PERSONAL_INFORMATION = 0x04, GET_TARGET_STEPS = 0x05, SET_TARGET_STEPS = 0x06,
            GET_SLEEP_MONITOR_MODE = 0x07, SWITCH_SLEEP_MONITOR_MODE = 0x08, CURRENT_ACTIVITY = 0x09,
            TOTAL_ACTIVITY = 0x0A, DETAIL_ACTIVITY = 0x0B, REAL_TIME_METER = 0x0C, START_ECG = 0x0D,
            STOP_ECG = 0x0E, ECG_SAMPLES = 0x0F, ECG_RATE = 0x10, ECG_RECORD = 0x11,
            SEND_PASSWORD = 0x12, SAVE_PASSWORD = 0x13, RESET = 0x14;
    public static final byte ACTIVITY = 0, SLEEP = 1, NO_DATA = 2;

    private Context context;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic command;
    private String serialNumber;
    private ActivityTrackerCallback callback;
    private boolean connected;
    private final PriorityBlockingQueue<QueueFIFOEntry<Command>> queue = new PriorityBlockingQueue<>();
    private Command inFlight;

    ActivityTracker(Context context, BluetoothGatt gatt, String serialNumber, ActivityTrackerCallback callback) {
        this.context = context;
        this.gatt = gatt;
        this.serialNumber = serialNumber;
        this.callback = callback;
    }

    /**
     * Model number of a serial number: 9602, 9603, 9604, or 0 for any other.
     */
    public static int getModel(Context context, String serialNumber) {
        if (serialNumber == null) return 0;
        if (Utils.findStringWidthPattern(serialNumber, context.getString(R.string.pattern_9602N))) return 9602;
        if (Utils.findStringWidthPattern(serialNumber, context.getString(R.string.pattern_9603N))) return 9603;
        if (Utils.findStringWidthPattern(serialNumber, context.getString(R.string.pattern_9604N))) return 9604;
        return 0;
    }

    public int getModel() {
        return getModel(context, serialNumber);
    }

    public String getAddress() {
        return gatt.getDevice().getAddress();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public boolean isConnected() {
        return connected;
    }

    // Commands /////////////////////////////////

    public void getTime(int priority) {
        send(priority, GET_TIME);
    }

    public void setTime(Calendar time, int priority) {
        send(priority, SET_TIME, (byte) (time.get(Calendar.YEAR) - 2000), (byte) (time.get(Calendar.MONTH) + 1),
                (byte) time.get(Calendar.DAY_OF_MONTH), (byte) time.get(Calendar.HOUR_OF_DAY),
                (byte) time.get(Calendar.MINUTE), (byte) time.get(Calendar.SECOND));
    }

    public void getPersonalInformation(int priority) {
        send(priority, GET_PERSONAL_INFORMATION);
    }

    public void setPersonalInformation(byte gender, byte age, byte height, byte weight, byte stride, int priority) {
        send(priority, SET_PERSONAL_INFORMATION, gender, age, height, weight, stride);
    }

    public void getTargetSteps(int priority) {
        send(priority, GET_TARGET_STEPS);
    }

    public void setTargetSteps(int steps, int priority) {
        send(priority, SET_TARGET_STEPS, (byte) (steps >> 16), (byte) (steps >> 8), (byte) steps);
    }

    public void getSleepMonitorMode(int priority) {
        send(priority, GET_SLEEP_MONITOR_MODE);
    }

    public void switchSleepMonitorMode(int priority) {
        send(priority, SWITCH_SLEEP_MONITOR_MODE);
    }

    public void getCurrentActivityInformation(int priority) {
        send(priority, CURRENT_ACTIVITY);
    }

    public void getTotalActivityData(int dayIndex, int priority) {
        send(priority, TOTAL_ACTIVITY, (byte) dayIndex);
    }

    public void getDetailActivityData(int dayIndex, int priority) {
        send(priority, DETAIL_ACTIVITY, (byte) dayIndex);
    }

    public void startRealTimeMeterMode(int priority) {
        send(priority, REAL_TIME_METER);
    }

    public void startECGMode(int priority) {
        send(priority, START_ECG);
    }

    public void stopECGMode(int priority) {
        send(priority, STOP_ECG);
    }

    public void getECGData(int index, int priority) {
        send(priority, ECG_RECORD, (byte) index);
    }

    public void safeBondingSendPassword(String password, int priority) {
        send(priority, SEND_PASSWORD, password.getBytes());
    }

    public void safeBondingSavePassword(String password, int priority) {
        send(priority, SAVE_PASSWORD, password.getBytes());
    }

    public void resetToFactorySettings(int priority) {
        send(priority, RESET);
    }

    // Link /////////////////////////////////

    /**
     * Finds the band's characteristics and asks for its notifications; the descriptor write is
     * answered through onDescriptorWrite. False if the device is not a band.
     */
    boolean enableNotifications() {
        BluetoothGattService service = gatt.getService(SERVICE);
        if (service == null) return false;
        command = service.getCharacteristic(COMMAND);
        BluetoothGattCharacteristic answer = service.getCharacteristic(ANSWER);
        gatt.setCharacteristicNotification(answer, true);
        BluetoothGattDescriptor descriptor = answer.getDescriptor(CLIENT_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        return gatt.writeDescriptor(descriptor);
    }

    synchronized void setConnected(boolean connected) {
        this.connected = connected;
        if (!connected) {
            queue.clear();
            inFlight = null;
        }
    }

    private void send(int priority, byte opcode, byte... arguments) {
        if (!connected) return;
        byte[] request = new byte[arguments.length + 1];
        request[0] = opcode;
        System.arraycopy(arguments, 0, request, 1, arguments.length);
        queue.add(new QueueFIFOEntry<>(new Command(request, priority)));
        next();
    }

    // Writes the first queued command unless one is waiting for its final answer
    private synchronized void next() {
        while (inFlight == null && connected && !queue.isEmpty()) {
            inFlight = queue.poll().getEntry();
            command.setValue(inFlight.request);
            command.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            if (!gatt.writeCharacteristic(command)) inFlight = null; // Dropped, the link is failing
        }
    }

    /**
     * Decodes one notification into the callback; a final answer lets the next command go.
     */
    void onAnswer(byte[] a) {
        decode(a);
        if (a[1] == 1) {
            synchronized (this) {
                if (inFlight != null && inFlight.request[0] == a[0]) inFlight = null;
            }
            next();
        }
    }

    private void decode(byte[] a) {
        switch (a[0]) {
            case GET_TIME:
                callback.getTime(date(a, 2, true));
                break;
            case GET_PERSONAL_INFORMATION:
                callback.getPersonalInformation(a[2], a[3] & 0xFF, a[4] & 0xFF, a[5] & 0xFF, a[6] & 0xFF, serialNumber);
                break;
            case GET_TARGET_STEPS:
                callback.getTargetSteps(u24(a, 2));
                break;
            case GET_SLEEP_MONITOR_MODE:
                callback.getSleepMonitorMode(a[2] == 1);
                break;
            case SWITCH_SLEEP_MONITOR_MODE:
                callback.switchSleepMonitorMode();
                break;
            case CURRENT_ACTIVITY:
                callback.getCurrentActivityInformation(u24(a, 2), u24(a, 5), u24(a, 8), u24(a, 11), u24(a, 14));
                break;
            case REAL_TIME_METER:
                callback.realTimeMeterMode(u24(a, 2), u24(a, 5), u24(a, 8), u24(a, 11), u24(a, 14));
                break;
            case TOTAL_ACTIVITY:
                Calendar day = a[3] == 1 ? date(a, 4, false) : null;
                if (a[1] == 0)
                    callback.getTotalActivityData0(a[2], day, u24(a, 7), u24(a, 10), u24(a, 13));
                else
                    callback.getTotalActivityData1(a[2], day, u24(a, 7), u24(a, 10));
                break;
            case DETAIL_ACTIVITY:
                if (a[3] == NO_DATA) {
                    callback.getDetailActivityDataWithOutData();
                    break;
                }
                int quarter = a[2];
                Calendar start = date(a, 4, false);
                start.set(Calendar.HOUR_OF_DAY, quarter / 4);
                start.set(Calendar.MINUTE, (quarter % 4) * 15);
                if (a[3] == ACTIVITY) {
                    callback.getDetailActivityDataActivityData(quarter, start, u16(a, 7), u16(a, 9), u16(a, 11), u16(a, 13));
                } else {
                    HashMap<Calendar, Integer> samples = new HashMap<>();
                    for (int i = 0; i < 8; i++) {
                        Calendar time = (Calendar) start.clone();
                        time.add(Calendar.MINUTE, i * 2);
                        samples.put(time, a[7 + i] & 0xFF);
                    }
                    callback.getDetailActivityDataSleepQuality(quarter, start, samples);
                }
                break;
            case ECG_SAMPLES:
                callback.ECGMode(Arrays.copyOfRange(a, 2, a.length));
                break;
            case ECG_RATE:
                callback.ECGMode(a[2] & 0xFF);
                break;
            case ECG_RECORD:
                callback.getECGData(a[3] == 1 ? date(a, 4, true) : null, a[10] & 0xFF);
                break;
            case SEND_PASSWORD:
                callback.safeBondingSendPassword(a[2] != 0);
                break;
            case SAVE_PASSWORD:
                callback.safeBondingStatus(a[2] != 0);
                break;
        }
    }

    private static int u16(byte[] a, int i) {
        return (a[i] & 0xFF) << 8 | (a[i + 1] & 0xFF);
    }

    private static int u24(byte[] a, int i) {
        return (a[i] & 0xFF) << 16 | u16(a, i + 1);
    }

    private static Calendar date(byte[] a, int i, boolean withTime) {
        if (!withTime) return new GregorianCalendar(2000 + a[i], a[i + 1] - 1, a[i + 2]);
        return new GregorianCalendar(2000 + a[i], a[i + 1] - 1, a[i + 2], a[i + 3], a[i + 4], a[i + 5]);
    }

    private static class Command implements Comparable<Command> {
        final byte[] request;
        final int priority;

        Command(byte[] request, int priority) {
            this.request = request;
            this.priority = priority;
        }

        @Override
        public int compareTo(Command other) {
            return priority < other.priority ? -1 : (priority == other.priority ? 0 : 1);
        }
    }
}

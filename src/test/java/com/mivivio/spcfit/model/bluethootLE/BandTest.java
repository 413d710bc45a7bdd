/*
 * Drives DataManager's Bluetooth band work (scan, connect and bond, reconnect, sync, live step and
 * ECG data, profile and goal upload, and the device screen's options) against BandStandIn. Before
 * each test a person is logged in, the adapter is switched on, and a receiver records the
 * DataManager broadcasts in order so tests can check which ones fired and in what sequence. Time
 * is advanced only through idleFor on the main looper, so connection steps, timeouts and queued
 * syncs run in simulated time. connected() is the shared first step: a band advertises, a tap
 * connects to it, and three simulated seconds later the link must be up.
 */
package com.mivivio.spcfit.model.bluethootLE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.controller.main.MainActivityTest;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.ActivityDay;
import com.mivivio.spcfit.model.localDataBase.DataBaseManager;
import com.mivivio.spcfit.model.localDataBase.Tracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.BandStandIn;

/** The band jobs through DataManager (and the band screens), against the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BandTest {
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private DataManager dataManager;

    @Before
    public void setUp() {
        // The bonding test later expects the band to hold the password "abcdef".
        MainActivityTest.logIn("abcdef0123");
        dataManager = DataManager.getInstance(context);
        dataManager.checkLogged();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        IntentFilter filter = new IntentFilter();
        // The receiver listens for ten plain action strings; the order of the recorded intents is
        // what several tests assert.
        for (String action : new String[]{"NEW_DEVICE_FOUND", "DEVICE_CONNECTED", "DEVICE_DISCONNECTED", "DEVICE_NOT_FOUND",
                "REQUEST_BLUETOOTH", "SHOW_COUNTDOWN", "HIDE_COUNTDOWN", "DEVICE_REGISTERED", "LIVE_CARDIO_DATA", "LIVE_CARDIO_RATE"})
            filter.addAction(action);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    /**
     * Moves the main looper's clock forward and runs what falls due; idleFor(0) only runs what is
     * already pending.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : broadcasts) actions.add(intent.getAction());
        return actions;
    }

    /** A tap on the band in the device list, then bonding and the first sync. */
    private BandStandIn connected(BandStandIn band, String serialNumber) {
        band.advertise();
        Tracker tracker = new Tracker();
        tracker.setAddress(ADDRESS);
        tracker.setSerialNumber(serialNumber);
        // The tracker carries only the address and serial number, as a tap in the device list
        // would supply.
        dataManager.connect(tracker);
        idleFor(3000);
        assertTrue(dataManager.isDeviceConnected());
        return band;
    }

    @Test
    public void aScanFindsTheBandAndATapConnectsIt() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        dataManager.fillNearDeviceList();
        idleFor(0);
        // With the adapter off, a scan must only ask for Bluetooth to be turned on, with no device
        // reported.
        assertEquals(List.of("REQUEST_BLUETOOTH"), actions());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BandStandIn band = new BandStandIn(ADDRESS, "9602N000001");
        band.advertise();
        dataManager.fillNearDeviceList();
        idleFor(1000);
        // Index 1 because index 0 is still the REQUEST_BLUETOOTH from the disabled scan.
        Intent found = broadcasts.get(1);
        assertEquals("NEW_DEVICE_FOUND", found.getAction());
        assertEquals(ADDRESS, found.getStringExtra("address"));
        assertEquals("9602N000001", found.getStringExtra("serialNumber"));

        connected(band, "9602N000001");
        assertTrue(actions().contains("DEVICE_CONNECTED"));
        // The tracker model expected here is 9602, matching the serial number.
        assertEquals(9602, dataManager.getActivityTracker().getModel());
    }

    @Test
    public void bondingSavesThePasswordThenRegistersTheBandAndALostLinkComesBack() {
        BandStandIn band = new BandStandIn(ADDRESS, "9602N000001");
        connected(band, "9602N000001");
        List<String> actions = actions();
        // Bonding order: the countdown is shown, then hidden, and only then is the band
        // registered.
        assertTrue(actions.indexOf("SHOW_COUNTDOWN") < actions.indexOf("HIDE_COUNTDOWN"));
        assertTrue(actions.indexOf("HIDE_COUNTDOWN") < actions.indexOf("DEVICE_REGISTERED"));
        assertEquals("abcdef", band.getPassword());
        assertEquals("9602N000001", dataManager.getRegisteredTracker().getSerialNumber());

        // Out of range and back: the saved password registers it again at once
        broadcasts.clear();
        band.loseLink();
        idleFor(0);
        assertFalse(dataManager.isDeviceConnected());
        band.advertise();
        idleFor(1000);
        assertTrue(dataManager.isDeviceConnected());
        // Reconnecting must send exactly these three broadcasts, in this order, within one
        // simulated second.
        assertEquals(List.of("DEVICE_DISCONNECTED", "DEVICE_CONNECTED", "DEVICE_REGISTERED"), actions());
        // One sync (DataManager's message 1002) waits for the next quarter hour, not the old link's as well
        int syncs = 0;
        // Walks the main looper's pending messages through their private mMessages and next
        // fields, counting the ones with what == 1002.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.what == 1002) syncs++;
        assertEquals(1, syncs);
    }

    @Test
    public void liveStepsOfADayNotStoredYetAreThePersons() {
        BandStandIn band = new BandStandIn(ADDRESS, "9602N000001");
        // 1000 steps on day 0 that the band reports as its live figure.
        band.addSteps(0, 40, 1000);
        connected(band, "9602N000001");
        // As just after midnight: today has no row when the band's live figures come
        dataManager.getActivityDay(Utils.getTodayCalendar()).delete();
        dataManager.getActivityTracker().startRealTimeMeterMode(0);
        idleFor(0);
        // Live figures arriving for a day with no stored row must create that row for the person,
        // holding the band's 1000 steps.
        assertEquals(1000, dataManager.getActivityDay(Utils.getTodayCalendar()).getSteps());
    }

    @Test
    public void theSyncStoresDaysDetailsSleepAndEcgAndSendsProfileAndGoal() {
        BandStandIn band = new BandStandIn(ADDRESS, "9604N000001");
        band.addSteps(0, 40, 1000);
        // Two slots two days back, 2000 + 500 = 2500 steps, which must become one definitive day
        // with two details.
        band.addSteps(2, 72, 2000);
        band.addSteps(2, 73, 500);
        // Eight quarter records of eight values each, matching the 64 sleep details expected for
        // today.
        for (int quarter = 4; quarter < 12; quarter++)
            band.addSleep(0, quarter, 0, 1, 5, 5, 12, 3, 1, 0);
        Calendar yesterday = Utils.addDays(Calendar.getInstance(), -1);
        band.addECGRecord(yesterday, 75);
        List<String> stored = new ArrayList<>();
        IntentFilter filter = new IntentFilter(DataManager.NEW_SLEEP_QUALITY_DATA);
        filter.addAction(DataManager.NEW_CARDIO_DATA);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                stored.add(intent.getAction());
            }
        }, filter);
        connected(band, "9604N000001");
        // Today's details, asked at priority 0, come before the ECG records queued at priority 1
        assertEquals(List.of(DataManager.NEW_SLEEP_QUALITY_DATA, DataManager.NEW_CARDIO_DATA), stored);

        assertEquals(1000, dataManager.getActivityDay(Utils.getTodayCalendar()).getSteps());
        ActivityDay past = dataManager.getActivityDay(Utils.addDays(Utils.getTodayCalendar(), -2));
        assertEquals(2500, past.getSteps());
        assertTrue(past.isDefinitive());
        assertEquals(2, past.getDetails().size());
        // No steps were added for yesterday, so no activity row may be created for it.
        assertNull(dataManager.getActivityDay(Utils.addDays(Utils.getTodayCalendar(), -1)));
        assertEquals(64, dataManager.getSleepQualityDetailData(Utils.getTodayCalendar()).getCollection().size());
        assertEquals(75, dataManager.getCardioDetailData(Utils.getStartOfDay(yesterday)).getCollection().get(0).getQuality());

        // The band takes the profile (woman, 165 cm, 60 kg, stride 70 cm) and the goal
        byte[] person = {0, (byte) dataManager.getPerson().getAge(), (byte) 165, 60, 70};
        assertArrayEquals(person, band.getPersonalInformation());
        assertEquals(8000, band.getTargetSteps());
        dataManager.getPerson().setGoal(12000);
        // Changing the goal must reach the already connected band once the looper runs.
        dataManager.savePersonGoal();
        idleFor(0);
        assertEquals(12000, band.getTargetSteps());
    }

    @Test
    public void ecgModeBroadcastsLiveSamplesAndRateUntilStopped() {
        connected(new BandStandIn(ADDRESS, "9604N000001"), "9604N000001");
        broadcasts.clear();
        dataManager.startECG();
        idleFor(1000);
        assertTrue(actions().contains("LIVE_CARDIO_DATA"));
        // Each live ECG broadcast carries a 16-byte sample block in its data extra.
        assertEquals(16, ((byte[]) broadcasts.get(0).getSerializableExtra("data")).length);
        assertEquals(72, broadcasts.get(actions().indexOf("LIVE_CARDIO_RATE")).getIntExtra("rate", 0));

        dataManager.stopECG();
        idleFor(0);
        broadcasts.clear();
        idleFor(1000);
        // After stopECG and a further simulated second, nothing at all may be broadcast.
        assertEquals(List.of(), actions());
    }

    @Test
    public void theBandScreensShowTheBandAndItsOptionsWork() {
        BandStandIn band = connected(new BandStandIn(ADDRESS, "9603N000001"), "9603N000001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showDevice(dataManager.getRegisteredTracker());
        idleFor(0);
        // The screen shows the model as "Tracker 9603" and the serial without its letter, as
        // 9603000001.
        assertEquals("Tracker 9603", ((TextView) activity.findViewById(R.id.modelTV)).getText().toString());
        assertEquals("9603000001", ((TextView) activity.findViewById(R.id.barCodeTV)).getText().toString());
        assertEquals(activity.getString(R.string.text_connected), ((TextView) activity.findViewById(R.id.connectedTV)).getText().toString());

        activity.findViewById(R.id.optionsB).performClick();
        idleFor(0);
        CheckBox sleepMode = activity.findViewById(R.id.sleepModeCB);
        assertFalse(sleepMode.isChecked());
        sleepMode.performClick();
        idleFor(0);
        // Ticking the box must switch the band into sleep mode and store that state for this
        // serial number.
        assertTrue(band.isSleepMode());
        assertTrue(dataManager.getSleepModeStatus("9603N000001"));

        activity.findViewById(R.id.resetB).performClick();
        idleFor(0);
        // Reset must clear the password held on the band.
        assertNull(band.getPassword());

        broadcasts.clear();
        activity.findViewById(R.id.disconnectB).performClick();
        idleFor(5000);
        assertFalse(band.isConnected());
        assertFalse(dataManager.isDeviceConnected());
        // After disconnecting, the sleep-mode option is hidden and DEVICE_DISCONNECTED is the only
        // broadcast.
        assertEquals(View.GONE, sleepMode.getVisibility());
        assertEquals(List.of("DEVICE_DISCONNECTED"), actions());
    }

    @Test
    public void connectingBySerialNumberFindsThatBandOrReportsItNotFound() {
        dataManager.connectToSerialNumber("9602N000002");
        // With no band advertising, the search must report DEVICE_NOT_FOUND within 31 simulated
        // seconds.
        idleFor(31000);
        assertTrue(actions().contains("DEVICE_NOT_FOUND"));

        new BandStandIn("00:11:22:33:44:66", "9602N000003").advertise();
        new BandStandIn(ADDRESS, "9602N000002").advertise();
        // With two bands advertising, only the one whose serial number matches may be connected
        // and registered.
        dataManager.connectToSerialNumber("9602N000002");
        idleFor(3000);
        assertEquals(ADDRESS, dataManager.getActivityTracker().getAddress());
        assertEquals("9602N000002", dataManager.getRegisteredTracker().getSerialNumber());
    }
}

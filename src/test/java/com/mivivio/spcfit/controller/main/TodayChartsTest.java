package com.mivivio.spcfit.controller.main;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.mivivio.spcfit.R;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.collection.SleepQualityDetailCollection;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.DataBaseManager;
import com.mivivio.spcfit.model.localDataBase.SleepQualityDetail;
import com.mivivio.spcfit.model.localDataBase.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import standin.BandStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TodayChartsTest extends ChartsTestBase {

    @Before
    public void setUp() {
        logIn();
    }

    @Test
    public void activityTabShowsTodayAndRefreshesOnNewData() {
        // Two stored values for today; the screen is expected to show their sum, 1000 + 1500 =
        // 2500 steps.
        storeActivity(TODAY, 1000, 1500);
        open(MainActivity.TODAY, 0);
        assertEquals(Utils.getFormatedNumber(2500), text(R.id.stepsTV));
        assertEquals(Utils.getFormatedNumber(12.5, 2), text(R.id.kmTV));
        assertEquals(25, ((ProgressBar) activity.findViewById(R.id.circle_progress_bar)).getProgress());

        // The expected count after the broadcast is the newly stored 4000, not 6500, so the tab
        // must load the day again when it gets the new-data broadcast.
        storeActivity(TODAY, 4000);
        Intent intent = new Intent(DataManager.NEW_ACTIVITY_DATA);
        intent.putExtra("date", Utils.getNowCalendar());
        // The broadcast only reaches the receiver once the looper runs, which is why idle() comes
        // before the assertion.
        activity.sendBroadcast(intent);
        idle();
        assertEquals(Utils.getFormatedNumber(4000), text(R.id.stepsTV));
    }

    @Test
    public void sleepTabDrawsLastNightsSamplesWithItsTotals() {
        storeSleep(TODAY, 1, 0, 5);
        open(MainActivity.TODAY, 1);
        // The sleep chart is a LineChart even though its id is barChart.
        LineData data = ((LineChart) activity.findViewById(R.id.barChart)).getData();
        List<Entry> entries = data.getDataSetByIndex(0).getYVals();
        assertEquals(1, data.getDataSets().size());
        assertEquals(64, entries.size());
        assertEquals(0, entries.get(0).getVal(), 0);
        assertEquals(5, entries.get(63).getVal(), 0);
        // The last entry's x index equals size - 1, so the samples sit at consecutive x positions
        // with no gaps in one unbroken run.
        assertEquals(entries.size() - 1, entries.get(63).getXIndex());
        assertEquals("01:00 - 03:00", text(R.id.timeTV));
        assertEquals(Utils.getHourStringFromMinutes(60), text(R.id.deepTV));
        assertEquals(Utils.getHourStringFromMinutes(120), text(R.id.durationTV));
    }

    @Test
    public void sleepTabShowsASingleSample() {
        Calendar at = (Calendar) TODAY.clone();
        at.set(Calendar.HOUR_OF_DAY, 2);
        SleepQualityDetailCollection details = new SleepQualityDetailCollection();
        // A single sample at 02:00 is the edge case; the shown range then ends one minute later,
        // at 02:01.
        details.add(new SleepQualityDetail(at, 5, false, null));
        details.setDate(TODAY);
        DataBaseManager.generateSleepQualityDay(details, person);
        open(MainActivity.TODAY, 1);
        assertEquals(1, ((LineChart) activity.findViewById(R.id.barChart)).getData().getDataSetByIndex(0).getYVals().size());
        assertEquals("02:00 - 02:01", text(R.id.timeTV));
    }

    @Test
    public void sleepTabBreaksTheLineOnlyWhereSamplesAreMissing() {
        // 11:00 to 12:59 runs on through noon; 14:00 comes after a missing hour
        storeSleep(TODAY, 11, 0, 5);
        storeSleep(TODAY, 14, 12);
        open(MainActivity.TODAY, 1);
        LineData data = ((LineChart) activity.findViewById(R.id.barChart)).getData();
        // A missing hour must split the line into a second data set. The first set keeps all 64
        // samples of the run, so crossing noon must not split it.
        assertEquals(2, data.getDataSets().size());
        assertEquals(64, data.getDataSetByIndex(0).getYVals().size());
    }

    @Test
    public void heartTabShowsTheLiveWaveOfA9604BandOnly() {
        open(MainActivity.TODAY, 2);
        // Without a connected band the heart tab has no chart view at all.
        assertNull(activity.findViewById(R.id.barChart));

        openHeartTabOfA9604Band();
        // Samples arrive 64 a second; the wave keeps the last 3 * rate of them
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        LineChart chart = (LineChart) activity.findViewById(R.id.barChart);
        assertEquals(3 * 72, chart.getData().getDataSetByIndex(0).getYVals().size());
        assertEquals("72", text(R.id.rateTV));
    }

    @Test
    public void heartTabLeftAtOnceIgnoresALiveSampleSentWhileItShowed() {
        // There are no assertions: the test passes as long as a live sample sent just before
        // leaving the tab causes no exception once the tab's fragment is gone.
        openHeartTabOfA9604Band();
        Intent intent = new Intent(DataManager.LIVE_CARDIO_DATA);
        intent.putExtra("data", new byte[]{10, 20, 30});
        activity.sendBroadcast(intent);
        // The fragment transaction is run at once so the heart fragment is removed before the
        // queued broadcast is delivered by idle().
        activity.show(MainActivity.HISTORIC);
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    private void openHeartTabOfA9604Band() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BandStandIn band = new BandStandIn("00:11:22:33:44:55", "9604N000001");
        Tracker tracker = new Tracker();
        tracker.setAddress("00:11:22:33:44:55");
        tracker.setSerialNumber("9604N000001");
        tracker.setActive(true);
        tracker.setPerson(person);
        DataBaseManager.secureSave(tracker, person);
        // The main screen connects to the registered band when it starts
        band.advertise();
        open(MainActivity.TODAY, 2);
        // Gives up to 60 simulated seconds, one second at a time, for the main screen to connect
        // to the saved tracker.
        for (int i = 0; i < 60 && !band.isConnected(); i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tab is opened a second time once the link is up, so it is shown again with the band
        // connected.
        open(MainActivity.TODAY, 2);
    }

    @Test
    public void shareSendsAJpegOfTheScreenWithTheTabsText() throws Exception {
        open(MainActivity.TODAY, 1);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(activity.getString(R.string.text_today_sleep_share) + " " + activity.getString(R.string.app_hashtag),
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (FileInputStream in = new FileInputStream(image.getPath())) {
            // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the shared file must
            // really be a JPEG and not just named as one.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }
}

/*
 * Checks the historic section's three tabs (activity, sleep, heart rate) against records written
 * through ChartsTestBase. It covers bar values, the limit line, the summary texts, what tapping a
 * bar selects, navigation between day, week, month and year, and refreshing after a pause or a
 * broadcast. Each test logs in first and then opens the section with a fresh MainActivity.
 */
package com.mivivio.spcfit.controller.main;

import android.content.Intent;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.common.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class HistoricChartsTest extends ChartsTestBase {

    @Before
    public void setUp() {
        logIn();
    }

    private float limitLine() {
        return barChart().getAxisLeft().getLimitLines().get(0).getLimit();
    }

    @Test
    public void activityByDayWeekMonthAndYear() {
        Calendar weekAgo = Utils.addDays(TODAY, -7);
        // Quarters 0 and 4 put 1000 steps at 08:00 and 3000 at 09:00, 4000 for the day.
        storeActivity(TODAY, 1000, 0, 0, 0, 3000);
        storeActivity(weekAgo, 12000);
        open(MainActivity.HISTORIC, 0);

        // Day: an hour a bar, the average of the active hours as the line
        assertEquals(24, barChart().getData().getXVals().size());
        assertArrayEquals(new float[]{0, 1000}, bar(8), 0);
        assertArrayEquals(new float[]{3000, 0}, bar(9), 0);
        // Two active hours, 1000 and 3000, average to 2000.
        assertEquals(2000, limitLine(), 0);
        assertEquals(Utils.getFormatedNumber(4000), text(R.id.stepsTV));
        tapBar(9);
        // Tapping the 09:00 bar switches the totals to that hour alone; tapping outside all bars
        // brings back the day's total.
        assertEquals(Utils.getFormatedNumber(3000), text(R.id.stepsTV));
        assertEquals(Utils.getFormatedNumber(15.0, 2), text(R.id.kmTV));
        tapBar(-1);
        assertEquals(Utils.getFormatedNumber(4000), text(R.id.stepsTV));

        // Week: a day a bar from Monday, the goal as the line; previous and next move a week
        int weekDay = (TODAY.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // weekDay turns Calendar's Sunday = 1 numbering into a Monday-based index: Monday gives (2
        // + 5) % 7 = 0 and Sunday (1 + 5) % 7 = 6.
        click(R.id.weekB);
        assertEquals(7, barChart().getData().getDataSetByIndex(0).getYVals().size());
        assertArrayEquals(new float[]{0, 4000}, bar(weekDay), 0);
        assertEquals(10000, limitLine(), 0);
        // Going back one week lands on the week holding the 12000 steps, whose date range runs
        // from its Monday to its Sunday.
        click(R.id.beforeB);
        assertEquals(Utils.dateToString(Utils.getMonday(weekAgo)) + " / " + Utils.dateToString(Utils.getSunday(weekAgo)), text(R.id.dateTV));
        assertArrayEquals(new float[]{12000, 0}, bar(weekDay), 0);
        assertEquals(Utils.getFormatedNumber(12000), text(R.id.stepsTV));
        click(R.id.afterB);
        assertEquals(Utils.getFormatedNumber(4000), text(R.id.stepsTV));

        // Month: a day a bar; year: a month a bar against 30 days of goal
        click(R.id.monthB);
        assertEquals(TODAY.getActualMaximum(Calendar.DAY_OF_MONTH), barChart().getData().getDataSetByIndex(0).getYVals().size());
        assertArrayEquals(new float[]{0, 4000}, bar(TODAY.get(Calendar.DAY_OF_MONTH) - 1), 0);
        click(R.id.yearB);
        // If seven days ago is still in this month the month bar sums both days, 12000 + 4000 =
        // 16000; otherwise it holds only today's 4000.
        boolean sameMonth = weekAgo.get(Calendar.MONTH) == TODAY.get(Calendar.MONTH);
        assertEquals(12, barChart().getData().getDataSetByIndex(0).getYVals().size());
        assertArrayEquals(new float[]{0, sameMonth ? 16000 : 4000}, bar(TODAY.get(Calendar.MONTH)), 0);
        // Thirty days of the 10000 step goal give 300000.
        assertEquals(300000, limitLine(), 0);
    }

    @Test
    public void dayViewOfTodayWithoutRecordShowsZeros() {
        storeActivity(Utils.addDays(TODAY, -1), 5000);
        open(MainActivity.HISTORIC, 0);
        // Yesterday's 5000 steps are shown first; moving forward to today, which has no record,
        // must show 0 rather than keep the previous figure.
        click(R.id.beforeB);
        assertEquals(Utils.getFormatedNumber(5000), text(R.id.stepsTV));
        click(R.id.afterB);
        assertEquals(Utils.getFormatedNumber(0), text(R.id.stepsTV));
    }

    @Test
    public void resumeShowsWhatWasStoredWhilePaused() {
        open(MainActivity.HISTORIC, 0);
        // Each block stores a record between pause and resume, so the value only appears if the
        // tab reloads on resume; each open builds a new activity for the next tab.
        controller.pause();
        storeActivity(TODAY, 2000);
        controller.resume();
        idle();
        assertEquals(Utils.getFormatedNumber(2000), text(R.id.stepsTV));

        open(MainActivity.HISTORIC, 1);
        controller.pause();
        storeSleep(TODAY, 1, 0);
        controller.resume();
        idle();
        assertEquals(Utils.getHourStringFromMinutes(60), text(R.id.durationTV));

        open(MainActivity.HISTORIC, 2);
        controller.pause();
        storeHeartRate(TODAY, 10, 0, 60);
        controller.resume();
        idle();
        assertEquals("60", text(R.id.rateTV));
    }

    @Test
    public void sleepTappedBarAndNewDataBroadcast() {
        storeSleep(TODAY, 1, 0, 5);
        open(MainActivity.HISTORIC, 1);
        // Hours 01:00 and 02:00 hold 60 minutes each; quality 0 fills the third slot and quality 5
        // the second, and 120 minutes in total are shown.
        assertArrayEquals(new float[]{0, 0, 60}, bar(1), 0);
        assertArrayEquals(new float[]{0, 60, 0}, bar(2), 0);
        assertEquals(60, limitLine(), 0);
        assertEquals(Utils.getHourStringFromMinutes(120), text(R.id.durationTV));
        tapBar(2);
        assertEquals(Utils.getHourStringFromMinutes(60), text(R.id.lightTV));
        assertEquals(Utils.getHourStringFromMinutes(0), text(R.id.deepTV));
        assertEquals(Utils.getHourStringFromMinutes(60), text(R.id.durationTV));

        // A new hour at 03:00 is only drawn after the NEW_SLEEP_QUALITY_DATA broadcast for that
        // date; the duration then goes back to the whole day, 180 minutes, instead of the tapped
        // hour.
        storeSleep(TODAY, 3, 12);
        Intent intent = new Intent(DataManager.NEW_SLEEP_QUALITY_DATA);
        intent.putExtra("date", TODAY);
        activity.sendBroadcast(intent);
        idle();
        assertArrayEquals(new float[]{60, 0, 0}, bar(3), 0);
        assertEquals(Utils.getHourStringFromMinutes(180), text(R.id.durationTV));
    }

    @Test
    public void heartTappedBarAndShare() {
        storeHeartRate(TODAY, 10, 0, 60);
        storeHeartRate(TODAY, 10, 30, 80);
        storeHeartRate(TODAY, 14, 0, 100);
        open(MainActivity.HISTORIC, 2);
        // The two readings at 10:00 average to 70, and the limit line sits at the mean of all
        // three, (60 + 80 + 100) / 3 = 80.
        assertArrayEquals(new float[]{0, 70}, bar(10), 0);
        assertArrayEquals(new float[]{100, 0}, bar(14), 0);
        assertEquals(80, limitLine(), 0);
        assertEquals("60 100 80", text(R.id.minTV) + " " + text(R.id.maxTV) + " " + text(R.id.rateTV));
        tapBar(10);
        assertEquals("60 80 70", text(R.id.minTV) + " " + text(R.id.maxTV) + " " + text(R.id.rateTV));

        shadowOf(activity).clickMenuItem(R.id.share);
        // Sharing starts a chooser whose EXTRA_INTENT holds the send intent with the text.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.text_historic_heart_share) + " " + activity.getString(R.string.app_hashtag),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }
}

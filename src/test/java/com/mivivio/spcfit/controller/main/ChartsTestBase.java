/*
 * Shared helpers for chart tests. They save a logged person and account and write activity, sleep
 * and heart-rate records through DataBaseManager as the app would. They then build MainActivity,
 * move to a section and tab, and tap bars by dispatching touch events. Subclasses call logIn
 * first, since every store helper attaches records to the person it saves, and open must run
 * before any view helper, which all read the activity it sets.
 */
package com.mivivio.spcfit.controller.main;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.mivivio.spcfit.R;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.collection.ActivityDetailCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDetailCollection;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.Account;
import com.mivivio.spcfit.model.localDataBase.ActivityDay;
import com.mivivio.spcfit.model.localDataBase.ActivityDetail;
import com.mivivio.spcfit.model.localDataBase.CardioDetail;
import com.mivivio.spcfit.model.localDataBase.DataBaseManager;
import com.mivivio.spcfit.model.localDataBase.Person;
import com.mivivio.spcfit.model.localDataBase.SleepQualityDetail;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stores days the way the app does, opens a section of the main screen and taps its chart.
 */
abstract class ChartsTestBase {

    /**
     * Taken once when the class loads; tests compare stored days against this same value rather
     * than the current clock.
     */
    static final Calendar TODAY = Utils.getTodayCalendar();
    Person person;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    void logIn() {
        person = new Person("Ana", null, new GregorianCalendar(1990, 0, 1), false, 60, 165, 70, 10000);
        person.save();
        Account account = new Account();
        account.setEmail("ana@example.com");
        account.setPassword("secret");
        account.setAccessToken("token123");
        account.setPerson(person);
        account.setActive(true);
        account.save();
        // Runs after the account is saved so the DataManager can find the now-logged account
        // before a screen opens; the 10000 given to the person is the goal line the week view
        // expects.
        DataManager.getInstance(RuntimeEnvironment.getApplication()).checkLogged();
    }

    /** One day: the given steps in each quarter hour from 08:00 (calories = steps, distance = steps / 2). */
    void storeActivity(Calendar day, int... quarterSteps) {
        ActivityDetailCollection details = new ActivityDetailCollection();
        int total = 0;
        for (int q = 0; q < quarterSteps.length; q++) {
            // Quarter q lands at hour 8 + q / 4 and minute q % 4 * 15: with five values, index 0
            // is 08:00 and index 4 is 09:00.
            Calendar time = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE), 8 + q / 4, q % 4 * 15);
            details.add(new ActivityDetail(time, quarterSteps[q] / 2.0, quarterSteps[q], 0, quarterSteps[q], false, null));
            total += quarterSteps[q];
        }
        ActivityDay activityDay = new ActivityDay(day, total / 2.0, total, 0, total, 0, false, false, person);
        DataBaseManager.secureSave(activityDay, person);
        DataBaseManager.secureSave(details, activityDay);
    }

    /** Sleep samples on the band's grid from the given hour, one hour a quality. */
    void storeSleep(Calendar day, int fromHour, int... hourQualities) {
        SleepQualityDetailCollection details = new SleepQualityDetailCollection();
        // The minute step is 2 but becomes 1 after minutes 14, 29, 44 and 59, so each quarter hour
        // starts afresh: 0 to 14 even, 15 to 29 odd, 30 to 44 even, 45 to 59 odd, 32 samples per
        // hour.
        for (int h = 0; h < hourQualities.length; h++)
            for (int m = 0; m < 60; m += (m == 14 || m == 29 || m == 44 || m == 59) ? 1 : 2)
                details.add(new SleepQualityDetail(new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                        day.get(Calendar.DATE), fromHour + h, m), hourQualities[h], false, null));
        details.setDate(day);
        DataBaseManager.generateSleepQualityDay(details, person);
    }

    void storeHeartRate(Calendar day, int hour, int minute, int rate) {
        CardioDetail detail = new CardioDetail(new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DATE), hour, minute, 0), rate, false, null);
        DataBaseManager.secureSave(detail, person);
    }

    void open(int section, int tab) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // MainActivity opens on the today section, so show is only called for other sections; each
        // idle lets the pending fragment change finish before the tab host is looked up and again
        // before the tab's views are read.
        if (section != MainActivity.TODAY)
            activity.show(section);
        idle();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    BarChart barChart() {
        return (BarChart) activity.findViewById(R.id.barChart);
    }

    /** Slot values of the bar at x index i. */
    float[] bar(int i) {
        return barChart().getData().getDataSetByIndex(0).getYVals().get(i).getVals();
    }

    /** Taps the middle of the column of bar i (or, with i < 0, the margin above the bars). */
    void tapBar(int i) {
        View chart = barChart();
        float margin = 8 * chart.getResources().getDisplayMetrics().density;
        // The chart is split into one column per x value inside an 8 dp margin on each side; for a
        // 500 px wide chart at density 1 with 24 hours, each column is about 20.17 px and bar 9 is
        // hit at x = 8 + 20.17 * 9.5, about 199.6.
        float column = (chart.getWidth() - 2 * margin) / barChart().getData().getXVals().size();
        float x = margin + column * (i + 0.5f);
        // With i = -1 the point sits half a margin below the top and left of the first column,
        // away from every bar.
        float y = i < 0 ? margin / 2 : chart.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}

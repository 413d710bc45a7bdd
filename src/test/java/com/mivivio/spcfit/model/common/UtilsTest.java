/*
 * Robolectric tests that store ActivityDay rows for one logged-in person and check how DataManager
 * groups them into weeks, months and a year. They then call Utils directly for date arithmetic,
 * serial and bar-code conversion, model pattern matching and fitness figures. setUp saves the
 * person and an active account before DataManager is fetched and checkLogged runs, and every day
 * the steps helper adds belongs to that same person.
 */
package com.mivivio.spcfit.model.common;

import android.content.Context;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.collection.ActivityDayCollection;
import com.mivivio.spcfit.model.localDataBase.Account;
import com.mivivio.spcfit.model.localDataBase.ActivityDay;
import com.mivivio.spcfit.model.localDataBase.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private DataManager dataManager;
    private Person person;

    @Before
    public void setUp() {
        person = new Person("Ana", null, new GregorianCalendar(1980, 0, 1), false, 70, 170, 70, 10000);
        person.save();
        Account account = new Account();
        account.setEmail("ana@example.com");
        account.setPerson(person);
        account.setActive(true);
        account.save();
        dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
        dataManager.checkLogged();
    }

    /**
     * Saves one day that carries only a step count. Months are zero-based as in GregorianCalendar,
     * so (2015, 5, 1) is 1 June 2015.
     */
    private void steps(int year, int month, int day, int steps) {
        new ActivityDay(new GregorianCalendar(year, month, day), 0, steps, 0, 0, 0, true, true, person).save();
    }

    @Test
    public void weekShowsMondayToSundayWithBothEndsAndNotTheNextDay() {
        steps(2015, 4, 31, 1);      // Sunday before
        steps(2015, 5, 1, 10);      // Monday
        steps(2015, 5, 7, 100);     // Sunday
        steps(2015, 5, 8, 1000);    // next Monday
        // 3 June 2015 is a Wednesday, so the week runs from Monday 1 June to Sunday 7 June. The 1
        // step of 31 May and the 1000 of 8 June must stay out, which makes the total 10 + 100 =
        // 110.
        ActivityDayCollection week = dataManager.getActivityWeekData(new GregorianCalendar(2015, 5, 3));
        ArrayList<ActivityDay> days = week.getFilledArray();

        assertEquals(7, days.size());
        assertEquals(10, days.get(0).getSteps());
        assertEquals(100, days.get(6).getSteps());
        assertEquals(110, week.getTotalSteps());
        // The sleep week is asked for with the Sunday and the cardio week with the Monday, so
        // either end of the week must still yield all seven days with no rows stored.
        assertEquals(7, dataManager.getSleepQualityWeekData(new GregorianCalendar(2015, 5, 7)).getFilledDataArray().size());
        assertEquals(7, dataManager.getCardioWeekData(new GregorianCalendar(2015, 5, 1)).getFilledArray().size());
    }

    @Test
    public void monthShowsAllItsDaysAndYearItsTwelveMonths() {
        // February has 29 days in the leap year 2016 and 28 in 2015; the second month is asked for
        // on its last day.
        assertEquals(29, dataManager.getActivityMonthData(new GregorianCalendar(2016, 1, 10)).getFilledArray().size());
        assertEquals(28, dataManager.getActivityMonthData(new GregorianCalendar(2015, 1, 28)).getFilledArray().size());

        steps(2015, 0, 1, 1);
        steps(2015, 0, 31, 10);
        steps(2015, 11, 31, 100);
        steps(2016, 0, 1, 1000);
        // Any day of 2015 selects the whole year. January gets 1 + 10 = 11 from its first and last
        // days, December gets 100, and the 1000 on 1 January 2016 falls in none of the twelve
        // months.
        ArrayList<ActivityDayCollection> months = dataManager.getActivityYearData(new GregorianCalendar(2015, 5, 3)).getFilledArray();

        assertEquals(12, months.size());
        assertEquals(11, months.get(0).getTotalSteps());
        assertEquals(31, months.get(0).getFilledArray().size());
        assertEquals(100, months.get(11).getTotalSteps());
        assertEquals(31, months.get(11).getFilledArray().size());
    }

    @Test
    public void dayBoundsAndToday() {
        ActivityDay today = new ActivityDay();
        today.setTodayDate();
        assertEquals(today.getDate().getTimeInMillis(), Utils.getTodayCalendar().getTimeInMillis());
        assertTrue(Utils.isToday(Utils.getEndOfDay(Utils.getTodayCalendar())));
        assertFalse(Utils.isToday(Utils.addDays(Utils.getTodayCalendar(), 1)));

        Calendar day = new GregorianCalendar(2015, 5, 7, 13, 45);
        assertEquals(new GregorianCalendar(2015, 5, 7).getTimeInMillis(), Utils.getStartOfDay(day).getTimeInMillis());
        assertEquals(new GregorianCalendar(2015, 5, 8).getTimeInMillis() - 1, Utils.getEndOfDay(day).getTimeInMillis());
        // The result is dropped on purpose: the assertion below checks that addDays leaves its
        // argument unchanged, so day still holds 13:45 on 7 June for the later checks.
        Utils.addDays(day, 3);
        assertEquals(7, day.get(Calendar.DAY_OF_MONTH));

        // A Sunday belongs to the week of the Monday before it, whatever the locale's first day.
        assertEquals(new GregorianCalendar(2015, 5, 1).getTimeInMillis(), Utils.getMonday(day).getTimeInMillis());
        assertTrue(Utils.isOnDate(Calendar.WEEK_OF_YEAR, day, new GregorianCalendar(2015, 5, 1)));
        assertFalse(Utils.isOnDate(Calendar.WEEK_OF_YEAR, day, new GregorianCalendar(2015, 5, 8)));

        // The string's month is one-based (06 for June), while GregorianCalendar's 5 is
        // zero-based. A date without a time is expected to parse to midnight.
        assertEquals(new GregorianCalendar(2015, 5, 7).getTimeInMillis(), Utils.getCalendarFromString("2015-06-07").getTimeInMillis());
        assertEquals(day.getTimeInMillis(), Utils.getCalendarFromString("2015-06-07", "13:45", "yyyy-MM-dd HH:mm").getTimeInMillis());
    }

    @Test
    public void barCodeRoundTripAndModelPatterns() {
        Context context = RuntimeEnvironment.getApplication();
        int[] patterns = {R.string.pattern_9602N, R.string.pattern_9603N, R.string.pattern_9604N, R.string.pattern_test};
        String[] serials = {"9602N123456", "9603N000001", "9604N999999", "TEST123456"};

        assertEquals("9602123456", Utils.getBarCodeFromSerialNumber(serials[0]));
        for (int i = 0; i < serials.length; i++) {
            assertEquals(serials[i], Utils.getSerialNumberFromBarCode(Utils.getBarCodeFromSerialNumber(serials[i])));
            // Each serial must match only the pattern at its own index. The assertion message
            // carries the serial and the pattern index, so a failing pair can be told apart.
            for (int j = 0; j < patterns.length; j++)
                assertEquals(serials[i] + " " + j, i == j, Utils.findStringWidthPattern(serials[i], context.getString(patterns[j])));
        }
    }

    @Test
    public void qualityPercentageAndGoalFigures() {
        // The first two calls differ only in which of the last two arguments holds the second 60,
        // and they give 75 and 50. All-zero input must give 0.
        assertEquals(75.0, Utils.getQualityPercentage(60, 60, 0), 0.001);
        assertEquals(50.0, Utils.getQualityPercentage(60, 0, 60), 0.001);
        assertEquals(0.0, Utils.getQualityPercentage(0, 0, 0), 0.001);

        // 393.75 equals 7.5 km × 70 kg × 0.75, and 7.5 km for 10000 steps is 0.75 m a step.
        float calories = Utils.calculateCalories(10000, 70);
        assertEquals(7.5f, Utils.calculateKm(10000), 0.001f);
        assertEquals(393.75f, calories, 0.01f);
        assertEquals(3, Utils.calculateTin(calories));
    }
}

/*
 * Robolectric tests of DataBaseManager's static saves and queries against the app database. They
 * cover login and the active account, one activity day per person and date rebuilt from its
 * details, and which days are offered for sync. They also cover cardio days derived from readings
 * and the single tracker a person keeps. The helpers build rows at times relative to today through
 * at, and pass each row to secureSave together with its person.
 */
package com.mivivio.spcfit.model.localDataBase;

import com.mivivio.spcfit.model.collection.ActivityDayCollection;
import com.mivivio.spcfit.model.collection.ActivityDetailCollection;
import com.mivivio.spcfit.model.collection.SleepQualityDayCollection;
import com.mivivio.spcfit.model.common.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    /**
     * Today's calendar moved back daysAgo days, with hour and minute set. It is package-visible so
     * DataBaseModelTest can build the same timestamps.
     */
    static Calendar at(int daysAgo, int hour, int minute) {
        Calendar calendar = Utils.getTodayCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }

    private static Person person(String name) {
        Person person = new Person(name, null, at(10000, 0, 0), true, 70, 175, 70, 8000);
        person.save();
        return person;
    }

    private static ActivityDay activityDay(int daysAgo, int steps, boolean synced, Person person) {
        // The row is built with a null person; the person reaches it only through secureSave.
        ActivityDay activityDay = new ActivityDay(at(daysAgo, 0, 0), 0, steps, 0, 0, 0, false, synced, null);
        DataBaseManager.secureSave(activityDay, person);
        return activityDay;
    }

    private static Tracker tracker(String address, String serialNumber, Person person) {
        Tracker tracker = new Tracker();
        tracker.setAddress(address);
        tracker.setSerialNumber(serialNumber);
        tracker.setPerson(person);
        DataBaseManager.secureSave(tracker, person);
        return tracker;
    }

    @Test
    public void accountIsFoundByItsLoginAndLoggedWhileActive() {
        Account account = new Account();
        account.setEmail("ana@mail.test");
        account.setPassword("secret");
        account.setAccessToken("token");
        account.setActive(true);
        account.setPerson(new Person("Ana", null, at(10000, 0, 0), false, 60, 165, 60, 8000));
        // The person is not saved beforehand; savePerson is given both the person and the account
        // that refers to it.
        DataBaseManager.savePerson(account.getPerson(), account);

        Account logged = DataBaseManager.getLoggedAccount();
        assertEquals("token", logged.getAccessToken());
        assertEquals("Ana", logged.getPerson().getName());
        assertNotNull(DataBaseManager.checkLogin("ana@mail.test", "secret"));
        assertNull(DataBaseManager.checkLogin("ana@mail.test", "other"));

        // Once deactivated and saved again, the account drops out of getLoggedAccount, yet
        // existAccount still finds it by email.
        account.setActive(false);
        DataBaseManager.saveAccount(account);
        assertNull(DataBaseManager.getLoggedAccount());
        assertNotNull(DataBaseManager.existAccount("ana@mail.test"));
    }

    @Test
    public void activityDayIsOnePerPersonAndDateWithItsDetails() {
        Person ana = person("Ana");
        activityDay(3, 1000, false, ana);
        // A second save for the same person and date replaces the first, so one row with 2000
        // steps is expected. Bob's 500 on that date must not show up in Ana's results.
        ActivityDay replacing = activityDay(3, 2000, false, ana);
        activityDay(3, 500, false, person("Bob"));

        ActivityDayCollection days = DataBaseManager.getActivityData(at(3, 0, 0), at(3, 0, 0), ana);
        assertEquals(1, days.getCollection().size());
        assertEquals(2000, days.getCollection().get(0).getSteps());
        assertTrue(DataBaseManager.existDefinitiveActivityDay(at(3, 0, 0), ana));

        ActivityDetailCollection details = new ActivityDetailCollection();
        details.add(new ActivityDetail(at(3, 10, 0), 0.5, 700, 0, 20, false, null));
        details.add(new ActivityDetail(at(3, 11, 0), 0.5, 800, 0, 20, false, null));
        // Details saved against the day rewrite its total from them: 700 + 800 = 1500, not the
        // 2000 saved before.
        DataBaseManager.secureSave(details, replacing);
        assertEquals(1500, DataBaseManager.getDayActivity(at(3, 0, 0), ana).getSteps());

        // A detail that comes back empty deletes the stored one
        details = new ActivityDetailCollection();
        details.add(new ActivityDetail(at(3, 11, 0), 0, 0, 0, 0, false, null));
        DataBaseManager.secureSave(details, replacing);
        // Only the 11:00 detail is sent, with zero values, so the stored 11:00 detail goes and 700
        // remains.
        assertEquals(700, DataBaseManager.getDayActivity(at(3, 0, 0), ana).getSteps());
    }

    @Test
    public void onlyPastDaysNotSyncedAreSelectedForSync() {
        Person ana = person("Ana");
        activityDay(0, 100, false, ana);
        activityDay(1, 100, true, ana);
        for (int daysAgo = 2; daysAgo <= 12; daysAgo++) activityDay(daysAgo, 100, false, ana);

        ActivityDayCollection notSynced = DataBaseManager.getNotSyncedActivityDay(ana);
        // Eleven unsynced past days exist (2 to 12 days ago), but ten are expected and the first
        // is two days ago. So today and synced days are left out, and the result holds ten
        // starting from the newest.
        assertEquals(10, notSynced.getCollection().size());
        assertEquals(at(2, 0, 0).getTimeInMillis(), notSynced.getCollection().get(0).getDate().getTimeInMillis());

        // Saved without secureSave, so not definitive until makeDefinitive
        new SleepQualityDay(at(0, 0, 0), ana, 0, 0, 0, false, false).save();
        new SleepQualityDay(at(1, 0, 0), ana, 0, 0, 0, false, false).save();
        // Neither sleep day is definitive yet, so neither is offered for sync.
        assertTrue(DataBaseManager.getNotSyncedSleepQualityDay(ana).getCollection().isEmpty());
        DataBaseManager.makeDefinitiveSleepQuality(ana);
        SleepQualityDayCollection sleep = DataBaseManager.getNotSyncedSleepQualityDay(ana);
        // makeDefinitiveSleepQuality marks yesterday's row but not today's. So only one row is
        // offered, and today's row is still not definitive.
        assertEquals(1, sleep.getCollection().size());
        assertFalse(DataBaseManager.existDefinitiveSleepQualityDay(at(0, 0, 0), ana));
    }

    @Test
    public void heartReadingsMakeTheirDay() {
        Person ana = person("Ana");
        DataBaseManager.secureSave(new CardioDetail(at(2, 10, 0), 70, false, null), ana);
        DataBaseManager.secureSave(new CardioDetail(at(2, 11, 0), 90, false, null), ana);

        CardioDay day = DataBaseManager.getCardioDay(at(2, 0, 0), ana);
        assertEquals(70, day.getMin());
        assertEquals(90, day.getMax());
        // The day's rate is expected to be the mean of its readings: (70 + 90) / 2 = 80.
        assertEquals(80, day.getRate());
        assertEquals(2, day.getDetails().size());
    }

    @Test
    public void personKeepsOneConnectedTrackerUntilDeleted() {
        Person ana = person("Ana");
        tracker("AA:00:00:00:00:01", "SN-1", ana);
        tracker("AA:00:00:00:00:02", "SN-2", ana);
        // Saving a second tracker with an address leaves the person with only that tracker.
        assertEquals("SN-2", DataBaseManager.getTracker(ana).getSerialNumber());
        assertEquals(1, ana.getTrackers().size());

        tracker(null, "SN-3", ana);
        // A tracker saved without an address makes getTracker return null.
        assertNull(DataBaseManager.getTracker(ana));
        DataBaseManager.deleteTracker(ana);
        assertTrue(ana.getTrackers().isEmpty());
    }
}

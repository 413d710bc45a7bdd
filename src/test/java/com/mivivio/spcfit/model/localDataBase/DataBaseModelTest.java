/*
 * Builds an old pedometer.db by hand, starts StartActivity twice and checks what was carried into
 * the app's own tables. That covers the accounts, the logged account's person and tracker,
 * activity days summed from hourly rows, and sleep days built from quality rows. Accounts acc1 to
 * acc3 each have one person, and all band, activity and sleep rows belong to p3. Timestamps are
 * written in seconds, not milliseconds.
 */
package com.mivivio.spcfit.model.localDataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;
import com.mivivio.spcfit.controller.StartActivity;
import com.mivivio.spcfit.model.collection.ActivityDayCollection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.mivivio.spcfit.model.localDataBase.DataBaseManagerTest.at;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class DataBaseModelTest {

    /**
     * An old pedometer.db in the databases folder is copied once, on the first start: every
     * account (three, as a transaction marked successful twice loses the third), the last one
     * logged, each day on its own date.
     */
    @Test
    public void legacyDatabaseIsImportedOnceOnStart() {
        Context app = RuntimeEnvironment.getApplication();
        // The file is created in the app's databases folder, where it has to exist before
        // StartActivity is created below.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("pedometer.db"), null);
        old.execSQL("CREATE TABLE t_account (id INTEGER, password TEXT, accountId TEXT, email TEXT)");
        old.execSQL("CREATE TABLE t_person (name TEXT, height INTEGER, weight INTEGER, c3, stride INTEGER, photo TEXT,"
                + " goal INTEGER, sex INTEGER, c8, c9, serverId TEXT, birth TEXT, accountId TEXT)");
        old.execSQL("CREATE TABLE t_bandBean (serialNumber TEXT, personId TEXT)");
        old.execSQL("CREATE TABLE t_activities (distance INTEGER, steps INTEGER, c2, calories INTEGER, c4, c5, time INTEGER, personId TEXT)");
        old.execSQL("CREATE TABLE t_sleepQualities (time INTEGER, c1, c2, c3, quality INTEGER, personId TEXT)");
        for (int a = 1; a <= 3; a++) {
            old.execSQL("INSERT INTO t_account VALUES (?, ?, ?, ?)", new Object[]{a, "pw" + a, "acc" + a, "user" + a + "@mail.test"});
            old.execSQL("INSERT INTO t_person VALUES (?, 1755, 72500, 0, 655, '', 8000, 1, 0, 0, ?, '19800115', ?)",
                    new Object[]{"Person " + a, "p" + a, "acc" + a});
        }
        // The band is linked to p3, the person of the account that is expected to be logged.
        old.execSQL("INSERT INTO t_bandBean VALUES ('SN-1', 'p3')");
        // 4, 3 and 2 days ago, two rows each: 3000, 6000 and 9000 steps
        for (int day = 0; day < 3; day++) {
            for (int hour = 10; hour <= 11; hour++) {
                // Steps are 1000 × (day + 1) × (hour − 9): day 0 gives 1000 and 2000, day 1 gives
                // 2000 and 4000, and day 2 gives 3000 and 6000.
                old.execSQL("INSERT INTO t_activities VALUES (100, ?, 0, 5000, 0, 0, ?, 'p3')",
                        new Object[]{1000 * (day + 1) * (hour - 9), at(4 - day, hour, 0).getTimeInMillis() / 1000});
            }
        }
        // Two minutes deep the night before, then two minutes each: 4 deep, 2 light, 2 awake
        old.execSQL("INSERT INTO t_sleepQualities VALUES (?, 0, 0, 0, 0, 'p3')", new Object[]{at(2, 2, 0).getTimeInMillis() / 1000});
        int[] qualities = {0, 0, 5, 12};
        for (int i = 0; i < qualities.length; i++) {
            // Writes rows at 2:00, 2:02, 2:04 and 2:06 one day ago.
            old.execSQL("INSERT INTO t_sleepQualities VALUES (?, 0, 0, 0, ?, 'p3')",
                    new Object[]{at(1, 2, 2 * i).getTimeInMillis() / 1000, qualities[i]});
        }
        old.close();

        Robolectric.buildActivity(StartActivity.class).create();
        // A second start must not import again, so three accounts are expected, not six.
        Robolectric.buildActivity(StartActivity.class).create();

        assertEquals(3, new Select().from(Account.class).execute().size());
        // The imported password must pass the same login check that new accounts use.
        assertNotNull(DataBaseManager.checkLogin("user1@mail.test", "pw1"));
        Account account = DataBaseManager.getLoggedAccount();
        assertEquals("user3@mail.test", account.getEmail());
        Person person = account.getPerson();
        assertEquals("Person 3", person.getName());
        assertEquals("SN-1", person.getTrackers().get(0).getSerialNumber());

        // Days come back in ascending date order, each with its two hourly rows as details.
        ActivityDayCollection days = DataBaseManager.getActivityData(at(4, 0, 0), at(0, 0, 0), person);
        assertEquals(3, days.getCollection().size());
        for (int i = 0; i < 3; i++) {
            ActivityDay day = days.getCollection().get(i);
            assertEquals(at(4 - i, 0, 0).getTimeInMillis(), day.getDate().getTimeInMillis());
            assertEquals(3000 * (i + 1), day.getSteps());
            assertEquals(2, day.getDetails().size());
        }

        // The single row at 2:00 two days ago forms a day of its own.
        assertEquals(2, DataBaseManager.getSleepQualityDay(at(2, 0, 0), person).getDeep());
        SleepQualityDay night = DataBaseManager.getSleepQualityDay(at(1, 0, 0), person);
        assertEquals(4, night.getDeep());
        assertEquals(2, night.getLight());
        assertEquals(2, night.getAwake());
        assertEquals(4, night.getDetails().size());
    }
}

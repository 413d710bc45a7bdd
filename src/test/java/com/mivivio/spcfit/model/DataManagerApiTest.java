/*
 * Runs DataManager's server calls (register, login, password reset, person and photo sync, day
 * fetch and upload) against ServerStandIn, which keeps its data in a JSON state file inside a
 * temporary folder. A single recorder stands in for all four DataManager callbacks, so every
 * answer lands in one ordered list. answer() and await() poll that list or the stored data, idling
 * the main looper between checks while the requests run on their own threads. startServer can
 * reseed the state file and restart the server between steps, and stopping it mid-test shows how
 * the code behaves when the server cannot be reached.
 */
package com.mivivio.spcfit.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.model.apiDataBase.ApiManager;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.ActivityDay;
import com.mivivio.spcfit.model.localDataBase.ActivityDetail;
import com.mivivio.spcfit.model.localDataBase.DataBaseManager;
import com.mivivio.spcfit.model.localDataBase.Person;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;

/** The server jobs through DataManager, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerApiTest {
    /**
     * Used as the account email by every test.
     */
    private static final String EMAIL = "a@x.es";

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized, because the callbacks and the polling test code do not have to run on the same
     * thread.
     */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<>());
    private DataManager dataManager;
    private File state;

    @Before
    public void setUp() throws Exception {
        dataManager = DataManager.getInstance(context);
        DataManager.ApiCallback recorder = new DataManager.ApiCallback() {
            public void onOk() { answers.add("ok"); }
            public void onError(String msg) { answers.add(msg); }
        };
        // Sharing one recorder across the callbacks means a test reads answers in the order they
        // arrived, whichever call produced them.
        dataManager.loginCallback = dataManager.registerCallback = recorder;
        dataManager.passwordRememberCallback = dataManager.passwordChangeCallback = recorder;
        // The file lives in a TemporaryFolder, so every test starts with no stored state, and
        // startServer(null) writes no seed.
        state = new File(folder.getRoot(), "state.json");
        startServer(null);
    }

    @After
    public void tearDown() {
        // Stops the server so the next test can start it again on a new port.
        ServerStandIn.stop();
    }

    @Test
    public void registerRefusesAKnownEmail() throws Exception {
        dataManager.register(EMAIL, "pw");
        assertEquals("ok", answer());
        assertEquals(EMAIL, DataBaseManager.getLoggedAccount().getEmail());
        dataManager.register(EMAIL, "other");
        // The second register is refused with the server's own message, and the first account
        // stays as it was.
        assertEquals("This email is already registered", answer());
    }

    @Test
    public void logInChecksThePasswordOnTheServerOrOnThePhone() throws Exception {
        dataManager.register(EMAIL, "pw");
        answer();
        dataManager.checkLogin(EMAIL, "bad");
        assertEquals(context.getString(R.string.datos_no_validos), answer());
        dataManager.checkLogin(EMAIL, "pw");
        assertEquals("ok", answer());

        ServerStandIn.stop();
        dataManager.checkLogin(EMAIL, "pw");
        // With the server stopped, each login gives two answers: first the notice that the phone
        // is checking locally, then the result of that check.
        assertEquals(context.getString(R.string.server_connect_local), answer());
        assertEquals("ok", answer());
        dataManager.checkLogin(EMAIL, "bad");
        assertEquals(context.getString(R.string.server_connect_local), answer());
        assertEquals(context.getString(R.string.datos_no_validos), answer());
    }

    @Test
    public void aPersonThatCannotBeFetchedIsAnErrorForTheScreenThatAsked() throws Exception {
        // Registering, no login screen opened: the server is gone once the account is made
        dataManager.loginCallback = null;
        // Queued main-looper work is drained first so the wait loop below only sees what register
        // posts.
        shadowOf(Looper.getMainLooper()).idle();
        dataManager.register(EMAIL, "pw");
        // Waits up to 500 * 20 ms = 10 s for register to post its first answer to the main looper,
        // then stops the server before the person fetch that follows it.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        ServerStandIn.stop();
        // With loginCallback null, the fetch failure must still reach the register callback, the
        // one that asked.
        assertEquals(context.getString(R.string.server_could_not_connect), answer());

        // Logging in to a person that lacks its fields
        dataManager.loginCallback = dataManager.registerCallback;
        // The seeded person has only a name, which must count as a failed fetch rather than a
        // partly filled login.
        startServer("{\"accounts\":{\"" + EMAIL + "\":{\"password\":\"pw\",\"person\":{\"name\":\"Ana\"}}}}");
        dataManager.checkLogin(EMAIL, "pw");
        assertEquals(context.getString(R.string.server_could_not_connect), answer());
    }

    @Test
    public void authCodeChangesThePassword() throws Exception {
        dataManager.register(EMAIL, "pw");
        answer();
        dataManager.passwordRemember("nobody@x.es");
        assertEquals("No account has this email", answer());
        dataManager.passwordRemember(EMAIL);
        assertEquals("ok", answer());
        dataManager.changePassword(EMAIL, "new", "wrong");
        assertEquals("The authentication code is not valid", answer());
        // ServerStandIn.authCode gives the code the server made for this email, so the change only
        // succeeds with that exact code.
        dataManager.changePassword(EMAIL, "new", ServerStandIn.authCode(EMAIL));
        assertEquals("ok", answer());
        dataManager.checkLogin(EMAIL, "new");
        assertEquals("ok", answer());
    }

    @Test
    public void aNewPhoneGetsThePersonAndPhotoAndSendsChanges() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8x8 image encoded as JPEG, sent base64-encoded in the seed, so the login has a real
        // photo to download.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        startServer("{\"accounts\":{\"" + EMAIL + "\":{\"password\":\"pw\",\"token\":\"t1\",\"person\":{\"name\":\"Ana\","
                + "\"gender\":0,\"birth_day\":\"1985-03-04\",\"weight\":61000,\"height\":1650,\"step_length\":680,"
                + "\"goal\":8000,\"photo_url\":\"/p.jpg\"}}},\"photos\":{\"/p.jpg\":\""
                + Base64.getEncoder().encodeToString(jpeg.toByteArray()) + "\"}}");
        dataManager.checkLogin(EMAIL, "pw");
        assertEquals("ok", answer());
        Person person = dataManager.getPerson();
        assertEquals("Ana", person.getName());
        assertFalse(person.isMale());
        // The server keeps sizes in finer units: weight 61000 becomes 61, height 1650 becomes 165,
        // and step_length 680 becomes a stride of 68.
        assertEquals(61, person.getWeight());
        assertEquals(165, person.getHeight());
        assertEquals(68, person.getStride());
        assertTrue(new File(Utils.getImagesPath(context), "photo_" + person.getId() + ".jpg").exists());

        dataManager.updateImage();
        // Uploading the image must make the server hand out a new photo URL, and the server's
        // state must hold that URL.
        await(() -> !"/p.jpg".equals(dataManager.getPerson().getPhotoUrl()));
        assertTrue(stateText().contains(dataManager.getPerson().getPhotoUrl()));

        person.setWeight(80);
        dataManager.savePerson();
        // Going the other way, a weight of 80 is sent as 80000.
        await(() -> stateText().contains("\"weight\":80000"));
    }

    @Test
    public void daysMissingOnThePhoneAreFetchedAndUnsyncedDaysPosted() throws Exception {
        // Two quarter-hour details shared by the three seeded days; detail dates are times of day
        // only, with the day taken from the enclosing entry.
        String details = ",\"details\":[{\"date\":\"09:00\",\"steps\":10,\"calories\":200,\"distance\":8,\"aerobic_steps\":2},"
                + "{\"date\":\"09:15\",\"steps\":20,\"calories\":300,\"distance\":12,\"aerobic_steps\":3}]}";
        String activity = "";
        // Builds the three entries for one to three days ago, joined by commas, each holding 30
        // steps and the two details.
        for (int i = 1; i <= 3; i++)
            activity += (i > 1 ? "," : "") + "\"" + day(i) + "\":{\"date\":\"" + day(i) + "\",\"steps\":30,\"calories\":500,"
                    + "\"distance\":20,\"aerobic_steps\":5,\"activity_time\":10" + details;
        startServer("{\"accounts\":{\"" + EMAIL + "\":{\"password\":\"pw\",\"token\":\"t1\",\"person\":{\"name\":\"Ana\","
                + "\"gender\":1,\"birth_day\":\"1985-03-04\",\"weight\":61000,\"height\":1650,\"step_length\":680,\"goal\":8000},"
                + "\"activity\":{" + activity + "},\"sleep\":{\"" + day(1) + "\":{\"date\":\"" + day(1) + "\",\"awake\":10,"
                + "\"light\":60,\"deep\":30,\"details\":[{\"date\":\"01:00\",\"quality\":1},{\"date\":\"01:02\",\"quality\":5}]}},"
                + "\"cardio\":{\"" + day(1) + "\":{\"date\":\"" + day(1) + "\",\"rate\":70,"
                + "\"details\":[{\"date\":\"09:00:05\",\"rate\":70}]}}}}}");
        dataManager.checkLogin(EMAIL, "pw");
        assertEquals("ok", answer());
        Person person = dataManager.getPerson();

        dataManager.initApiConnection();
        // Each day is fetched and stored by its own background task: wait until all, details included, are in.
        await(() -> DataBaseManager.getCardioDay(calendar(1), person) != null
                && DataBaseManager.getCardioDay(calendar(1), person).getDetails().size() == 1
                && DataBaseManager.getSleepQualityDay(calendar(1), person) != null
                && DataBaseManager.getSleepQualityDay(calendar(1), person).getDetails().size() == 2
                && IntStream.rangeClosed(1, 3).allMatch(i -> DataBaseManager.getDayActivity(calendar(i), person) != null
                        && DataBaseManager.getDayActivity(calendar(i), person).getDetails().size() == 2));
        // Every fetched day must keep the server's total and both of its details.
        for (int i = 1; i <= 3; i++) {
            ActivityDay day = DataBaseManager.getDayActivity(calendar(i), person);
            assertEquals(30, day.getSteps());
            assertEquals(2, day.getDetails().size());
        }
        assertEquals(2, DataBaseManager.getSleepQualityDay(calendar(1), person).getDetails().size());
        // The cardio detail's rate of 70 is read back through getQuality.
        assertEquals(70, DataBaseManager.getCardioDay(calendar(1), person).getDetails().get(0).getQuality());

        // A day five days back, stored only on the phone and not yet synced, with two details
        // saved under it.
        ActivityDay day = new ActivityDay(calendar(5), 20, 30, 5, 500, 10, true, false, person);
        day.save();
        new ActivityDetail(at(calendar(5), 9, 0), 8, 10, 2, 200, false, day).save();
        new ActivityDetail(at(calendar(5), 9, 15), 12, 20, 3, 300, false, day).save();
        dataManager.syncActivityWithApi();
        // Uploading must mark the day as synced, and the state file must then hold the 09:15
        // detail (20 steps, 300 calories, 12 distance, 3 aerobic steps) under that day's date.
        await(() -> DataBaseManager.getDayActivity(calendar(5), person).isSynced());
        assertTrue(stateText().contains("{\"date\":\"09:15\",\"steps\":20,\"calories\":300,\"distance\":12,\"aerobic_steps\":3}"));
        assertNotEquals(-1, stateText().indexOf("\"" + day(5) + "\":{"));
    }

    /**
     * Stops any running server, writes the seed when one is given, starts on a free port (0) and
     * points ApiManager at it. Passing null keeps whatever state file already exists.
     */
    private void startServer(String seed) throws Exception {
        ServerStandIn.stop();
        if (seed != null) Files.writeString(state.toPath(), seed);
        ApiManager.IP = "http://127.0.0.1:" + ServerStandIn.start(0, state);
    }

    private String stateText() {
        try {
            // Any read error, such as the file not existing yet, gives an empty string, so await
            // keeps polling instead of failing.
            return Files.readString(state.toPath());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * ISO date text, such as 2024-03-04 for the matching day, used both in the server JSON and to
     * build calendars.
     */
    private static String day(int daysAgo) {
        return LocalDate.now().minusDays(daysAgo).toString();
    }

    private static Calendar calendar(int daysAgo) {
        return Utils.getCalendarFromString(day(daysAgo));
    }

    private static Calendar at(Calendar day, int hour, int minute) {
        Calendar time = (Calendar) day.clone();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return time;
    }

    /**
     * Waits for and removes the oldest answer, so repeated calls read answers in arrival order.
     */
    private String answer() throws Exception {
        await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    // Lets the main looper deliver the answers while the requests run on their threads
    private void await(BooleanSupplier done) throws Exception {
        // Gives up after 10 s of real time and fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

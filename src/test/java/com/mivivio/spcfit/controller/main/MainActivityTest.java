/*
 * Tests MainActivity's sections, drawer, log-out, profile photo, band connection, device list,
 * exit dialog and countdown under Robolectric. setUp saves a logged account with a token, points
 * ApiManager at a closed port so start-up requests fail, and builds the activity; tests that need
 * the network call startServer afterwards. The static helpers logIn, startServer and waitFor are
 * shared with the other test classes. waitFor handles every network wait: it sleeps and runs the
 * main looper until a condition holds.
 */
package com.mivivio.spcfit.controller.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.login.LoginActivity;
import com.mivivio.spcfit.controller.main.device.DeviceFragment;
import com.mivivio.spcfit.controller.main.device.DeviceListFragment;
import com.mivivio.spcfit.controller.main.device.DeviceOptionsFragment;
import com.mivivio.spcfit.controller.main.device.DeviceScanFragment;
import com.mivivio.spcfit.controller.main.historic.HistoricFragment;
import com.mivivio.spcfit.controller.main.person.PersonFragment;
import com.mivivio.spcfit.controller.main.person.PersonGoalFragment;
import com.mivivio.spcfit.controller.main.today.TodayFragment;
import com.mivivio.spcfit.model.DataManager;
import com.mivivio.spcfit.model.apiDataBase.ApiManager;
import com.mivivio.spcfit.model.common.Utils;
import com.mivivio.spcfit.model.localDataBase.Account;
import com.mivivio.spcfit.model.localDataBase.DataBaseManager;
import com.mivivio.spcfit.model.localDataBase.Person;
import com.mivivio.spcfit.model.localDataBase.Tracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import standin.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set in setUp for each test: the shared DataManager, the controller used to pause and resume,
     * and its MainActivity.
     */
    private DataManager dataManager;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /** A saved active account, as a log-in leaves it, for ana@example.com (server password "secret"). */
    public static void logIn(String token) {
        // Saved before the account so the account can refer to it; a null token is what makes
        // LoginTest's start screen log in again with the password.
        Person person = new Person("Ana", null, new GregorianCalendar(1990, 0, 1), false, 60, 165, 70, 8000);
        person.save();
        Account account = new Account();
        account.setEmail("ana@example.com");
        account.setPassword("secret");
        account.setAccessToken(token);
        account.setActive(true);
        account.setPerson(person);
        account.save();
    }

    /** The server stand-in on a free port of this machine, knowing ana@example.com with the token "token". */
    public static void startServer() throws Exception {
        // The DataManager's ApiManager takes the settings' address when it is made; the test's server replaces it
        DataManager.getInstance(RuntimeEnvironment.getApplication());
        // The server reads its accounts from this file: one account whose password and token match
        // the ones logIn and setUp use.
        File state = File.createTempFile("server", ".json");
        Files.writeString(state.toPath(), "{\"accounts\": {\"ana@example.com\": {\"password\": \"secret\", \"token\": \"token\", "
                + "\"person\": {\"name\": \"Ana\", \"gender\": 0, \"birth_day\": \"1990-01-01\", \"weight\": 60000, \"height\": 1650, "
                + "\"step_length\": 700, \"goal\": 8000}}}}");
        // Port 0 lets the server pick a free port; the returned port goes into the base address.
        ApiManager.IP = "http://127.0.0.1:" + ServerStandIn.start(0, state);
    }

    /** Runs the main looper until done (server answers and AsyncTasks arrive there). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 20 ms, about 8 seconds; each round runs the main looper so answers
        // posted there are handled, and the final assert fails the test if the condition never
        // became true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        logIn("token");
        dataManager = DataManager.getInstance(RuntimeEnvironment.getApplication());
        // No server unless a test starts one: the start's requests find nobody (port 1 is closed)
        ApiManager.IP = "http://127.0.0.1:1";
        // Runs before the activity is built, the same order ChartsTestBase uses, so the screen
        // starts after the account check.
        dataManager.checkLogged();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets the first section's fragment commit before tests read the container.
        idle();
    }

    private Fragment section() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void clickDrawer(int position) {
        ListView sectionsLV = (ListView) activity.findViewById(R.id.sectionsLV);
        // Positions used here: 1 opens historic, 2 the profile and 4 logs out.
        shadowOf(sectionsLV).performItemClick(position);
        idle();
    }

    @Test
    public void sectionsOpenByNumberWithTheirTitleAndNoSpinnerLeft() {
        assertEquals(TodayFragment.class, section().getClass());
        int[] numbers = {MainActivity.PERSON, MainActivity.HISTORIC, MainActivity.DEVICE_LIST, MainActivity.GOAL,
                MainActivity.DEVICE_SCAN, MainActivity.TODAY};
        Class<?>[] fragments = {PersonFragment.class, HistoricFragment.class, DeviceListFragment.class,
                PersonGoalFragment.class, DeviceScanFragment.class, TodayFragment.class};
        int[] titles = {R.string.title_person_fragment, R.string.title_historic_fragment, R.string.title_device_list_fragment,
                R.string.title_goal_fragment, R.string.title_device_scan_fragment, R.string.title_today_fragment};
        // Each number must open its fragment with its title, and no progress dialog may stay open;
        // the loop ends back on the today section.
        for (int i = 0; i < numbers.length; i++) {
            activity.show(numbers[i]);
            idle();
            assertEquals(fragments[i], section().getClass());
            assertEquals(activity.getString(titles[i]), activity.getTitle().toString());
            assertFalse(activity.dialog.isShowing());
        }

        // The goal's done returns to the profile
        activity.show(MainActivity.GOAL);
        idle();
        shadowOf(activity).clickMenuItem(R.id.done);
        idle();
        assertEquals(PersonFragment.class, section().getClass());

        // The band screens
        Tracker tracker = new Tracker();
        tracker.setSerialNumber("9603N000001");
        // showDevice is expected to store the very same tracker object in the DataManager before
        // the band screen opens.
        activity.showDevice(tracker);
        idle();
        assertSame(tracker, dataManager.getShowTracker());
        assertEquals(DeviceFragment.class, section().getClass());
        activity.show(MainActivity.DEVICE_OPTIONS);
        idle();
        assertEquals(DeviceOptionsFragment.class, section().getClass());
    }

    @Test
    public void drawerOpensSectionsAndItsHeaderFollowsTheName() {
        TextView nameTV = (TextView) activity.findViewById(R.id.nameTV);
        // The drawer header shows the saved person's name and the app version from the
        // DataManager.
        assertEquals("Ana", nameTV.getText().toString());
        assertEquals(dataManager.getAppVersion(), ((TextView) activity.findViewById(R.id.versionTV)).getText().toString());

        clickDrawer(1);
        assertEquals(HistoricFragment.class, section().getClass());
        clickDrawer(2);
        assertEquals(PersonFragment.class, section().getClass());
        ((EditText) activity.findViewById(R.id.nameET)).setText("Ana Maria");
        // Typing into the profile's name field updates the header straight away, without any save
        // step.
        idle();
        assertEquals("Ana Maria", nameTV.getText().toString());
    }

    @Test
    public void logoutGoesBackToTheLoginScreen() {
        // Drawer item 4 starts the login screen and leaves no logged account.
        clickDrawer(4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(DataBaseManager.getLoggedAccount());
    }

    @Test
    public void aPickedOrTakenPhotoIsSavedShownAndUploaded() throws Exception {
        // Needs the server, since the photo is uploaded after being saved.
        startServer();
        activity.show(MainActivity.PERSON);
        idle();
        Person person = dataManager.getPerson();
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A 20 x 10 PNG in the cache is the image returned by the gallery below.
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.photoIB).performClick();
        // Item 0 of the photo dialog starts the gallery picker with request code 2000; the camera
        // result below uses 2001.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2000, chooser.requestCode);
        // The gallery covers the app: the answer comes before the screen resumes
        controller.pause();
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        controller.resume();

        // Both the photo and its circular copy are saved under names built from the person's id,
        // and the photo is marked unsynced until the upload answers.
        assertTrue(new File(Utils.getImagesPath(activity), "photo_" + person.getId() + ".jpg").exists());
        assertTrue(new File(Utils.getImagesPath(activity), "circle_photo_" + person.getId() + ".jpg").exists());
        assertFalse(person.isPhotoSynced());
        idle();
        assertSame(dataManager.getPhoto(), ((ImageView) activity.findViewById(R.id.photoIV)).getDrawable());
        // The upload is done once the person is marked synced and has a photo URL from the server.
        waitFor(() -> person.isPhotoSynced() && person.getPhotoUrl() != null);

        // The camera answers with a thumbnail
        Object before = dataManager.getPhoto();
        Intent camera = new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        // A camera result carries its bitmap in the data extra; it must replace the shown photo
        // and mark the person unsynced again until the next upload.
        activity.onActivityResult(2001, Activity.RESULT_OK, camera);
        assertFalse(person.isPhotoSynced());
        assertNotSame(before, dataManager.getPhoto());
        waitFor(person::isPhotoSynced);
        // This class has no tearDown, so the test stops the server itself.
        ServerStandIn.stop();
    }

    // A band with that name shows up: the connection starts only if it is the one asked for
    private static boolean connectsTo(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // The callbacks are copied first so a callback that stops the scan during the loop cannot
        // change the list being walked; the band counts as connected once a GATT connection to it
        // exists.
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks()))
            callback.onLeScan(device, -50, new byte[0]);
        return !shadowOf(device).getBluetoothGatts().isEmpty();
    }

    @Test
    public void typedAndScannedBarCodesConnectToThatBand() {
        // Bluetooth off: the user is asked to turn it on
        activity.show(MainActivity.DEVICE_SCAN);
        idle();
        ((EditText) activity.findViewById(R.id.codeET)).setText("9602123456");
        activity.findViewById(R.id.codeB).performClick();
        idle();
        // With Bluetooth off the code is not used; the app asks to turn Bluetooth on.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity.show(MainActivity.DEVICE_SCAN);
        idle();
        ((EditText) activity.findViewById(R.id.codeET)).setText("9602123456");
        activity.findViewById(R.id.codeB).performClick();
        idle();
        // After a typed code the list screen opens; only the band whose name matches the typed
        // number gets connected, and the one with other digits is ignored.
        assertEquals(DeviceListFragment.class, section().getClass());
        assertFalse(connectsTo("00:11:22:33:44:01", "9602N654321"));
        assertTrue(connectsTo("00:11:22:33:44:02", "9602N123456"));

        activity.show(MainActivity.DEVICE_SCAN);
        idle();
        activity.findViewById(R.id.scanB).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scan button hands off to an external barcode scanner, and its SCAN_RESULT answer is
        // treated like a typed code.
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "9603654321"));
        idle();
        assertTrue(connectsTo("00:11:22:33:44:03", "9603N654321"));
    }

    @Test
    public void theDeviceListTakesFoundBandsFromTheAppOnly() throws Exception {
        activity.show(MainActivity.DEVICE_LIST);
        idle();
        Intent found = new Intent("NEW_DEVICE_FOUND").putExtra("address", "00:11:22:33:44:05")
                .putExtra("serialNumber", "9602N000005").putExtra("type", 2);
        // Another app on the phone sends it first, then the app itself
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Sent through another package's context, so the broadcast comes from outside the app; the
        // list must stay empty until the app itself sends the same intent.
        activity.createPackageContext(other.packageName, 0).sendBroadcast(found);
        idle();
        ListView nearDevicesLV = (ListView) activity.findViewById(R.id.nearDevicesLV);
        assertEquals(0, nearDevicesLV.getCount());
        activity.sendBroadcast(found);
        idle();
        assertEquals(1, nearDevicesLV.getCount());
    }

    @Test
    public void theExitMessageShowsOnce() {
        // The first Back shows the exit dialog instead of finishing; its link opens the support
        // address and its exit item only closes the dialog.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.smarteeTV).performClick();
        assertEquals(Uri.parse(activity.getString(R.string.support_web_address)), shadowOf(activity).getNextStartedActivity().getData());
        dialog.findViewById(R.id.exitTV).performClick();
        assertFalse(dialog.isShowing());

        // Once seen, the dialog does not come back: the next Back finishes, and so does the first
        // Back of a new MainActivity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void theCountdownShowsWhileTheBandBonds() {
        // The SHOW_COUNTDOWN and HIDE_COUNTDOWN broadcasts open and close the same dialog.
        activity.sendBroadcast(new Intent(DataManager.SHOW_COUNTDOWN));
        idle();
        AlertDialog countdown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(countdown.isShowing());
        activity.sendBroadcast(new Intent(DataManager.HIDE_COUNTDOWN));
        idle();
        assertFalse(countdown.isShowing());
    }
}

/*
 * Drives the app as a scripted user inside Robolectric. start boots ServerStandIn on a state file,
 * optionally prepares BandStandIn, the camera entry and an old database, then launches the
 * launcher activity and runs each -Dactions entry in order. Open screens sit on stack as
 * ActivityControllers with the top one first. act performs one action on the top screen or its
 * latest dialog, then settle advances the looper, follows started and finished activities and
 * prints the screen. stopped and asked are state shared between these steps, and TaskActivity,
 * registered as a shadow in @Config, raises a flag that settle reads to close every screen.
 */
package com.mivivio.spcfit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.BandStandIn;
import standin.ServerStandIn;

/**
 * The start command: starts the app in its host, Robolectric, as a phone's launcher does, with the
 * server stand-in on this machine and, if asked, a band stand-in. Not part of the test suite.
 *
 *   mvn -q test -Dtest=Start [-Dactions="..."] [-Dstate=server.json] [-Dband=9604N000001]
 *       [-Dband.steps="daysAgo:quarter:steps;..."] [-Dband.sleep="daysAgo:quarter:q0,..,q7;..."]
 *       [-Dband.ecg="rate,rate,..."] [-Ddatabase=pedometer.db] [-Dout=target/screens]
 *
 * Actions, separated by ';': type:ID=TEXT (or a number for a picker or seek bar), click:ID,
 * authcode:ID=EMAIL (types the auth code the server printed for that email),
 * item:ID=POSITION (a list row), menu:ID, drawer (opens it), tab:N (a tab of the screen), tap:ID=X,Y (a touch at
 * that fraction of the view's width and height, e.g. on a chart),
 * section:N (a drawer section), choose:N (a row of the list dialog shown), back, restart (the app
 * again, its data kept), wait:SECONDS,
 * advertise (the band stand-in advertises), answer:VALUE (answers what the app last asked of the phone:
 * an image file for the gallery or the camera, a bar code for the scanner), offline / online (stops the
 * server stand-in, as a phone without network, and starts it again), page:ID=N (a page of a pager, as a
 * swipe shows it), date:YYYY-MM-DD (sets the date dialog shown and presses OK). -Ddatabase puts an old
 * pedometer.db where the app finds it before the first start. Each screen is printed and saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = Start.TaskActivity.class)
public class Start {
    /**
     * Open screens with the top one at the head, used through push, peek and pop; current() reads
     * the head, so every action except restart needs this non-empty.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Controllers under the top that settle has already paused and stopped; close checks it so a
     * controller is never stopped twice before destroy.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final File out = new File(System.getProperty("out", "target/screens"));
    /**
     * Stays null unless -Dband is given, so the advertise action needs -Dband.
     */
    private BandStandIn band;
    /**
     * Screen counter for the PNG names; print increments it before use, so the first file is
     * 01-<Activity>.png.
     */
    private int screen;
    /**
     * Last toast already printed, compared by identity so the same toast is not reported again on
     * later screens.
     */
    private Object toast;
    /**
     * Pending startActivityForResult request made by the app to another app; while it is set the
     * top activity stays paused, and answer or back delivers its result and clears it.
     */
    private IntentForResult asked;
    /**
     * Off-screen canvas, sized from the first decor view that has a width; idle draws each step
     * into it so animations advance, and it is created once and then reused.
     */
    private Canvas frame;
    /**
     * Kept so that the online action restarts the server on the same file the first start used.
     */
    private File state;

    @Test
    public void start() throws Exception {
        String given = System.getProperty("state", "");
        // Without -Dstate the server's state lives in a file of this run only, so that 'online' finds it again.
        state = given.isEmpty() ? File.createTempFile("server", ".json") : new File(given);
        // createTempFile only serves to get a unique name; deleting the file at once leaves a path
        // with no file behind it, and deleteOnExit removes whatever the server writes there.
        if (given.isEmpty()) {
            state.delete();
            state.deleteOnExit();
        }
        // The server runs for the whole session, and the finally below stops it even when an
        // action throws.
        ServerStandIn.start(18080, state);
        try {
            // Band, camera and database are prepared before launch so the app meets them on its
            // first start.
            setUpBand();
            setUpCamera();
            String database = System.getProperty("database", "");
            if (!database.isEmpty()) {
                // The copy lands at the app's own database path; mkdirs creates the folder on a
                // fresh run, and REPLACE_EXISTING overwrites a file already there.
                File legacy = RuntimeEnvironment.getApplication().getDatabasePath("pedometer.db");
                legacy.getParentFile().mkdirs();
                Files.copy(new File(database).toPath(), legacy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            launch("start");
            // Empty entries are skipped, so "click:a;;back;" runs exactly two actions.
            for (String action : System.getProperty("actions", "").split(";")) {
                if (!action.trim().isEmpty()) act(action.trim());
            }
        } finally {
            ServerStandIn.stop();
        }
    }

    private void setUpBand() {
        String serialNumber = System.getProperty("band", "");
        if (serialNumber.isEmpty()) return;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        band = new BandStandIn("00:11:22:33:44:55", serialNumber);
        // Each entry is daysAgo:quarter:steps, so "1:40:500" becomes addSteps(1, 40, 500).
        for (String steps : System.getProperty("band.steps", "").split(";")) {
            if (steps.isEmpty()) continue;
            String[] f = steps.split(":");
            band.addSteps(Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]));
        }
        // Each entry is daysAgo:quarter:q0,..,q7, so "0:88:1,2,3" becomes addSleep(0, 88, {1, 2,
        // 3}).
        for (String sleep : System.getProperty("band.sleep", "").split(";")) {
            if (sleep.isEmpty()) continue;
            String[] f = sleep.split(":");
            String[] q = f[2].split(",");
            int[] qualities = new int[q.length];
            for (int i = 0; i < q.length; i++) qualities[i] = Integer.parseInt(q[i]);
            band.addSleep(Integer.parseInt(f[0]), Integer.parseInt(f[1]), qualities);
        }
        // Entry i is recorded i hours before now, so "70,,80" records 70 now, skips the empty
        // second entry, and records 80 two hours earlier.
        String[] rates = System.getProperty("band.ecg", "").split(",");
        for (int i = 0; i < rates.length; i++) {
            if (rates[i].isEmpty()) continue;
            Calendar time = Calendar.getInstance();
            time.add(Calendar.HOUR_OF_DAY, -i);
            band.addECGRecord(time, Integer.parseInt(rates[i]));
        }
    }

    /** The phone's camera app, which answers MediaStore.ACTION_IMAGE_CAPTURE (answer:FILE is its picture). */
    private void setUpCamera() {
        // Registers the camera activity together with a filter for ACTION_IMAGE_CAPTURE; the
        // DEFAULT category is needed because implicit intents only resolve to filters that carry
        // it.
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /**
     * Asks the package manager for the launcher intent, as a phone's launcher does, opens that
     * screen and settles under the given label.
     */
    private void launch(String action) throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(intent);
        settle(action);
    }

    private void act(String action) throws Exception {
        // Splits at the first colon only, so "type:note=a:b" gives verb "type" and arg "note=a:b".
        String verb = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        // restart is the one action that may run with no screen open, because it relaunches the
        // app itself.
        if (stack.isEmpty() && !verb.equals("restart")) {
            System.out.println("(no screen of the app is open: '" + action + "' skipped)");
            return;
        }
        // Stays null only for restart on an empty stack, which never reads it.
        Activity activity = stack.isEmpty() ? null : current();
        switch (verb) {
            case "type":
                View field = view(arg.substring(0, arg.indexOf('=')));
                String text = arg.substring(arg.indexOf('=') + 1);
                // NumberPicker takes a value and ProgressBar (a SeekBar is one) takes a progress;
                // any other view must be a TextView or the cast fails.
                if (field instanceof NumberPicker) ((NumberPicker) field).setValue(Integer.parseInt(text));
                else if (field instanceof ProgressBar) ((ProgressBar) field).setProgress(Integer.parseInt(text));
                else ((TextView) field).setText(text);
                break;
            case "authcode":
                // Types the code that the server stand-in printed for that email, as its owner would
                ((TextView) view(arg.substring(0, arg.indexOf('=')))).setText(ServerStandIn.authCode(arg.substring(arg.indexOf('=') + 1)));
                break;
            case "drawer":
                ((DrawerLayout) view("drawerLayout")).openDrawer(GravityCompat.START);
                break;
            case "tab":
                ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(Integer.parseInt(arg));
                break;
            case "tap":
                // Fractions scale to view pixels, so "tap:chart=0.5,0.25" on a 300x200 view
                // touches at (150, 50); a down and an up 50 ms apart make a click.
                View target = view(arg.substring(0, arg.indexOf('=')));
                String[] at = arg.substring(arg.indexOf('=') + 1).split(",");
                float x = Float.parseFloat(at[0]) * target.getWidth(), y = Float.parseFloat(at[1]) * target.getHeight();
                long now = SystemClock.uptimeMillis();
                target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                break;
            case "choose":
                // The latest dialog must be an AlertDialog with a list; the row's position is
                // passed as its id as well.
                ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
                int choice = Integer.parseInt(arg);
                choices.performItemClick(choices.getAdapter().getView(choice, null, choices), choice, choice);
                break;
            case "click":
                view(arg).performClick();
                break;
            case "item":
                AdapterView<?> list = (AdapterView<?>) view(arg.substring(0, arg.indexOf('=')));
                int position = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
                // Unlike choose and section, the id comes from the adapter, so handlers that read
                // ids get the real row id.
                list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
                break;
            case "menu":
                // The menu item id is resolved from its resource name, as for views.
                shadowOf(activity).clickMenuItem(id(arg));
                break;
            case "section":
                AdapterView<?> sections = (AdapterView<?>) view("sectionsLV");
                int section = Integer.parseInt(arg);
                sections.performItemClick(sections.getAdapter().getView(section, null, sections), section, section);
                break;
            case "back":
                // With a request pending, back cancels it and resumes the app; otherwise the
                // activity's own back handling runs, and settle pops it if it finishes.
                if (asked != null) {
                    // Back from the phone's screen: the app gets no answer.
                    shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
                    asked = null;
                    stack.peek().resume();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "restart":
                while (!stack.isEmpty()) close(stack.pop());
                RuntimeEnvironment.getApplication().onCreate();
                launch(action);
                return;
            case "wait":
                // Seconds become milliseconds, so "wait:1.5" idles 1500 ms, run as 30 steps of 50
                // ms.
                idle(Math.round(Double.parseDouble(arg) * 1000));
                break;
            case "advertise":
                band.advertise();
                break;
            case "offline":
                // offline and online share the state file, so the server comes back with the data
                // it had.
                ServerStandIn.stop();
                break;
            case "online":
                ServerStandIn.start(18080, state);
                break;
            case "page":
                ((ViewPager) view(arg.substring(0, arg.indexOf('=')))).setCurrentItem(Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
                break;
            case "date":
                DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                String[] ymd = arg.split("-");
                // DatePicker months count from 0, so the month given as 3 is passed as 2; OK is
                // then pressed.
                picker.updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            // Needs a pending request in asked. A camera request gets the decoded Bitmap in the
            // "data" extra, an existing file goes to the gallery as a file Uri, and any other text
            // is returned as SCAN_RESULT.
            case "answer":
                Intent data = new Intent();
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
                    data.putExtra("data", BitmapFactory.decodeFile(arg));
                } else if (new File(arg).exists()) {
                    data.setData(Uri.fromFile(new File(arg)));
                } else {
                    data.putExtra("SCAN_RESULT", arg);
                }
                shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
                asked = null;
                stack.peek().resume();
                break;
            default:
                throw new IllegalArgumentException("unknown action: " + action);
        }
        // Every action ends by settling, so each one prints and saves a screen or reports that the
        // app closed.
        settle(action);
    }

    /** Lets the app run for a moment, follows the activities it starts or finishes, prints the screen. */
    private void settle(String action) throws Exception {
        // Lets posted work run first, so the activities it starts are recorded before they are
        // read below.
        idle(500);
        Intent next;
        // Drains every started intent in order, since one action can start several.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // A component in the app's own package is a new screen; anything else goes to the
            // phone.
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                // The flag is checked on the screen being left, since Android drops a noHistory
                // activity once another covers it.
                boolean noHistory = (current().getPackageManager().getActivityInfo(current().getComponentName(), 0).flags
                        & ActivityInfo.FLAG_NO_HISTORY) != 0;
                if (noHistory || (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    close(stack.pop());
                }
                while ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && !stack.isEmpty()) close(stack.pop());
                if (!stack.isEmpty()) {
                    // The covered screen is paused and stopped here and remembered in stopped, so
                    // close and the finishing loop know its state.
                    stack.peek().pause().stop();
                    stopped.add(stack.peek());
                }
                open(next);
                idle(500);
            } else {
                // requestCode is -1 for a plain startActivity, so only a real result request is
                // kept, and only while no other is pending.
                IntentForResult forResult = shadowOf(current()).getNextStartedActivityForResult();
                if (forResult != null && forResult.requestCode >= 0 && asked == null) {
                    // The phone's screen covers the app until it answers.
                    asked = forResult;
                    stack.peek().pause();
                }
                // Chooser intents carry the real request in EXTRA_INTENT, whose action and type
                // are printed as well.
                Intent inner = next.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("(the app asks the phone for: " + next.getAction()
                        + (inner != null ? " " + inner.getAction() + " " + inner.getType() : "") + ")");
            }
        }
        // finishAffinity leaves the task, so every screen closes and the flag is reset for the
        // next action.
        if (TaskActivity.leftTask) {
            TaskActivity.leftTask = false;
            while (!stack.isEmpty()) close(stack.pop());
        }
        if (stack.isEmpty()) {
            System.out.println("=== after '" + action + "': the app has closed its last screen");
            return;
        }
        // Pops finished screens and restarts the one beneath, which leaves stopped because it is
        // active again; it loops because the revealed screen may be finishing too.
        while (!stack.isEmpty() && current().isFinishing()) {
            close(stack.pop());
            if (stack.isEmpty()) {
                System.out.println("=== after '" + action + "': the app has closed its last screen");
                return;
            }
            stopped.remove(stack.peek());
            stack.peek().restart().resume();
            idle(500);
        }
        print(action);
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The component's class name gives the activity class; setup() takes it through create,
        // start and resume until it is visible.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        stack.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void close(ActivityController<? extends Activity> controller) {
        // A controller already in stopped was paused and stopped by settle; removing it both skips
        // a second stop and clears the set.
        if (!stopped.remove(controller)) controller.pause().stop();
        controller.destroy();
    }

    /** Lets time pass on the main looper and draws frames, as a phone's screen does (the drawer moves only then). */
    private void idle(long millis) throws InterruptedException {
        // Each 50 ms step sleeps for real, giving other threads time, and advances the main looper
        // by the same amount, so idle(500) is ten steps.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (!stack.isEmpty()) {
                View root = current().getWindow().getDecorView();
                // The canvas waits until the decor view has been laid out, because before that its
                // width is 0.
                if (frame == null && root.getWidth() > 0) {
                    frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
                }
                if (frame != null) root.draw(frame);
            }
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private int id(String name) {
        // getIdentifier returns 0 when the name is not an id of the app.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    private View view(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is showing is searched first, so its fields win over same-named views
        // behind it.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id(name)) : null;
        if (view == null) view = current().findViewById(id(name));
        // The message names the top activity, to show on which screen the id was missing.
        if (view == null) throw new IllegalArgumentException("no view " + name + " on " + current().getClass().getSimpleName());
        return view;
    }

    private void print(String action) throws Exception {
        Activity activity = current();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== after '" + action + "': " + activity.getClass().getSimpleName() + " - " + activity.getTitle());
        printView(root, "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && owner != activity) owner = ((ContextWrapper) owner).getBaseContext();
        if (dialog != null && dialog.isShowing() && owner == activity) {
            System.out.println("  dialog:");
            printView(dialog.getWindow().getDecorView(), "    ");
        }
        // Only a toast not yet printed is reported, compared by identity with the one stored.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("  toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        out.mkdirs();
        // Two-digit counter plus activity name, e.g. 03-<Activity>.png, so files sort in screen
        // order.
        File png = new File(out, String.format("%02d-%s.png", ++screen, activity.getClass().getSimpleName()));
        // Bitmap.createBitmap rejects sizes of 0, so a view not yet laid out still gets a 1x1
        // image.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("    (screen saved as " + png.getPath() + ")");
    }

    private void printView(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only ids whose top byte is 0x7f are looked up by entry name; others, such as android.R
        // ids, get no #name.
        if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
            line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) line.append(" [checked]");
        // Groups without id or text are not printed, and their children keep the parent's indent,
        // which flattens plain layout wrappers.
        boolean shown = view.getId() > 0 || view instanceof TextView || !(view instanceof ViewGroup);
        if (shown) System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printView(((ViewGroup) view).getChildAt(i), shown ? indent + "  " : indent);
            }
        }
    }

    /** As on a phone, finishAffinity closes every screen of the app, not only the top one. */
    @Implements(Activity.class)
    public static class TaskActivity extends ShadowActivity {
        /**
         * Static because Robolectric creates a shadow per activity; settle reads and resets it
         * after each action.
         */
        static boolean leftTask;

        @Implementation
        @Override
        protected void finishAffinity() {
            // Robolectric's own finishAffinity runs first, so the activity is finishing before the
            // flag is set.
            super.finishAffinity();
            leftTask = true;
        }
    }
}

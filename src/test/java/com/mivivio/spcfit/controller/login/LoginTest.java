/*
 * Drives the log-in flow under Robolectric: the routing done by StartActivity, the intro pager and
 * its buttons in LoginActivity, a new log-in when the saved account lacks a token, and
 * registration against the local server. Started screens are read from the shadow activity's queue
 * of next-started intents. Tests that reach the network start the server first, wait on the main
 * looper, and rely on tearDown to stop it.
 */
package com.mivivio.spcfit.controller.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivio.spcfit.R;
import com.mivivio.spcfit.controller.StartActivity;
import com.mivivio.spcfit.controller.main.MainActivity;
import com.mivivio.spcfit.model.localDataBase.Account;
import com.mivivio.spcfit.model.localDataBase.DataBaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;

import static com.mivivio.spcfit.controller.main.MainActivityTest.logIn;
import static com.mivivio.spcfit.controller.main.MainActivityTest.startServer;
import static com.mivivio.spcfit.controller.main.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        ServerStandIn.stop();
    }

    /**
     * Takes the next started intent off the activity's queue, so two calls in a row see two
     * different starts; gives null when nothing was started, which is how a refused registration
     * is checked.
     */
    private static String nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void withoutAccountTheLoginScreenLeadsToEnterAndRegister() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(start));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
        // Three intro pages; page index 2, the last, is the one that carries the support link
        // checked below.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView linkTV = (TextView) login.findViewById(R.id.linkTV);
        assertTrue(linkTV.getText().toString().contains(login.getString(R.string.support_web_name)));

        login.findViewById(R.id.enterB).performClick();
        assertEquals(EnterActivity.class.getName(), nextStarted(login));
        // The enter button's intent was already consumed above, so this read returns only the
        // register button's start.
        login.findViewById(R.id.registerB).performClick();
        assertEquals(RegisterActivity.class.getName(), nextStarted(login));
    }

    @Test
    public void theIntroPagesComeBackWhenTheScreenIsRecreated() {
        // recreate() destroys and rebuilds the screen, so the pager must rebuild its pages for the
        // link view to be found again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().recreate().get();
        ((ViewPager) login.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(login.findViewById(R.id.linkTV));
    }

    @Test
    public void aLoggedAccountWithTokenGoesStraightToTheMainScreen() throws Exception {
        logIn("token");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(start));
        // Kept out of the history, so Back from the main screen leaves the app instead of routing again
        assertTrue((start.getPackageManager().getActivityInfo(start.getComponentName(), 0).flags & ActivityInfo.FLAG_NO_HISTORY) != 0);
    }

    @Test
    public void aLoggedAccountWithoutTokenLogsInAgain() throws Exception {
        startServer();
        // The account has the password the server knows but no token, so the start screen must log
        // in on its own before routing.
        logIn(null);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // peek leaves the intent in the queue, so nextStarted below still finds it once the log-in
        // has answered.
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(start));
        assertNotNull(DataBaseManager.getLoggedAccount().getAccessToken());
    }

    @Test
    public void registerRefusesAKnownEmailAndOpensTheMainScreenForANewOne() throws Exception {
        startServer();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.emailET)).setText("ana@example.com");
        ((EditText) register.findViewById(R.id.passwordET)).setText("other");
        // The server already knows this email, so the expected outcome is an error toast and no
        // screen started.
        register.findViewById(R.id.registerB).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email is already registered", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(register));

        ((EditText) register.findViewById(R.id.emailET)).setText("bea@example.com");
        register.findViewById(R.id.registerB).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(register));
        Account account = DataBaseManager.getLoggedAccount();
        assertEquals("bea@example.com", account.getEmail());
        // The person's name is expected to come from the email's part before the at sign, and the
        // progress dialog must be gone once the main screen opens.
        assertEquals("bea", account.getPerson().getName());
        assertFalse(register.dialog.isShowing());
    }
}

/*
 * Checks that opening the start and main screens with a logged account sends a crash report
 * carrying that account's email and name. Standard output is swapped for an in-memory buffer so
 * the test can poll for what the local server prints, and tearDown restores the console and stops
 * the server.
 */
package com.mivivio.spcfit.controller;

import com.mivivio.spcfit.controller.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import standin.ServerStandIn;

import static com.mivivio.spcfit.controller.main.MainActivityTest.logIn;
import static com.mivivio.spcfit.controller.main.MainActivityTest.waitFor;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    /**
     * Kept so tearDown can put back the real console after the test redirects System.out.
     */
    private final PrintStream console = System.out;

    @After
    public void tearDown() {
        System.setOut(console);
        ServerStandIn.stop();
    }

    @Test
    public void theStartIsReportedWithTheLoggedUser() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        // The crash-report endpoint of the settings is on this machine, where the stand-in prints what it receives
        ServerStandIn.start(18080, null);
        logIn("token");
        Robolectric.buildActivity(StartActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> printed.toString().contains("Bugsnag report"));
        waitFor(() -> printed.toString().contains("email=ana@example.com, name=Ana"));
    }
}

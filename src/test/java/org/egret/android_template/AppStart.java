/*
 * Runs the app as a printed walk-through rather than as a checked test: main runs JUnit on the
 * single launch test. That test starts the harness and its server, launches the app, replays the
 * launch.click steps and always stops the harness afterwards. The exit status reports whether
 * launch threw.
 */
package org.egret.android_template;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric against the stand-in server (stubs/server) and prints
 * each screen (view ids and texts, shown dialogs, toasts). Not matched by surefire's default
 * includes; run it with {@code mvn -q test -Dtest=AppStart}, optionally with
 * {@code -Dlaunch.click=id1,id2,...} to click views by id name in order ({@code id=text} types
 * text into a field instead). The stand-in server has the account demo / demo123.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    public static void main(String[] args) {
        // Sets the Robolectric property only when the caller gave none with -D, so a command-line
        // value still wins. It is set here, before JUnitCore builds the runner below.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = new JUnitCore().run(AppStart.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        // Exit status is 0 only when the test passed, so a script can tell a failed walk-through
        // from a finished one.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        AppHarness app = new AppHarness(true).serve();
        try {
            System.out.println("=== stand-in server " + app.server.baseUrl() + ", CDN " + app.server.cdnUrl());
            app.launch();
            // Steps run in property order. With no property, splitting the empty default gives one
            // blank step, which the next line skips. Example:
            // -Dlaunch.click=ald_login_account_username=demo,ald_login_pwd_confirm types demo into
            // the field, then clicks the button.
            for (String step : System.getProperty("launch.click", "").split(",")) {
                if (step.isBlank()) continue;
                // The limit of 2 keeps any further '=' in the typed text, so a=b=c types "b=c"
                // into a.
                String[] kv = step.trim().split("=", 2);
                if (kv.length == 2) {
                    app.type(kv[0], kv[1]);
                } else {
                    app.click(kv[0]);
                }
            }
        } finally {
            // Runs in finally, so the server is shut even when a click or the launch throws.
            app.stop();
        }
    }
}

/*
 * Checks the app's cold start end to end under Robolectric. One test drives the full launch
 * through the harness and its server, then asserts the resulting activity stack, the activity the
 * launcher resolves to, the single SDK init request and the login screen's buttons. The other test
 * builds the splash on its own and checks that repeated window focus still starts the game only
 * once. Each test makes its own harness, and tearDown stops it.
 */
package org.egret.android_template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.sdk.core.SdkManager;

import com.cybenia.overseas.sdk.view.activity.AldSplashActivity;
import com.cybenia.overseas.sdk.view.activity.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: launcher intent → splash → MainActivity (update screen) → SDK init → LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private AppHarness app;

    @After
    public void tearDown() {
        // Null when a test never built a harness, as the splash test doesn't, so stop is skipped
        // there.
        if (app != null) app.stop();
    }

    @Test
    public void launcherReachesOneLoginScreenThroughSplashAndInit() throws Exception {
        app = new AppHarness(false).serve();
        app.launch();
        // MainActivity under ONE LoginActivity: a first start used to init twice and open two (slip S1)
        assertEquals(2, app.stack.size());
        assertTrue(app.top() instanceof LoginActivity);
        // The stack holds controllers bottom first, so index 0 is the activity lying under the
        // login screen.
        Activity main = app.stack.get(0).get();
        assertTrue(main instanceof MainActivity);
        // the launcher opens the splash, which handed over to MainActivity's update screen
        Intent launcher = main.getPackageManager().getLaunchIntentForPackage(main.getPackageName());
        // Resolving the launcher intent shows which activity the manifest marks as the entry
        // point, the splash. The next line checks the intent MainActivity itself was started with.
        assertEquals(AldSplashActivity.class.getName(), main.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        assertEquals(MainActivity.class.getName(), main.getIntent().getComponent().getClassName());
        assertNotNull(main.findViewById(main.getResources().getIdentifier("updlable", "id", main.getPackageName())));
        // Exactly one init/index request reached the server; an extra init would make this list
        // size 2.
        assertEquals(1, app.server.calls("init/index").size());
        assertTrue(SdkManager.getInstance().initialized);
        assertNotNull(app.find("ald_login_account_pwd_login"));
        assertNotNull(app.find("ald_login_account_fast_register"));
    }

    @Test
    public void splashLosingAndRegainingFocusStartsTheGameOnce() throws Exception {
        // Only the splash is built here, without the harness, so no server runs for this test.
        ActivityController<AldSplashActivity> splash = Robolectric.buildActivity(AldSplashActivity.class).setup();
        splash.windowFocusChanged(true).windowFocusChanged(false).windowFocusChanged(true); // e.g. a system dialog came and went
        // Moving the main looper 1500 ms forward lets whatever the splash posted fire. The first
        // getNextStartedActivity takes that intent, so the later call is null only if the three
        // focus changes queued no second start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent game = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), splash.get().getPackageManager().resolveActivity(game, 0).activityInfo.name);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}

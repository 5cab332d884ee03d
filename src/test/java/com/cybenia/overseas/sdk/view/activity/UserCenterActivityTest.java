/*
 * Tests UserCenterActivity and provides helpers reused by other tests: openCentre logs in and
 * reaches the centre by tapping the float ball twice. press clicks a view and runs the main looper
 * briefly without following activities, and text reads a TextView by id name. The test checks the
 * account id shown and copied. It then checks that switching account asks first, stays put on
 * cancel, and on confirm returns to MainActivity with the session cleared and the game told.
 */
package com.cybenia.overseas.sdk.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import app.floatview.FloatBallManager;
import app.sdk.core.SdkManager;

import com.cybenia.overseas.sdk.view.ui.floatview.FlyingBallViewTest;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    private AppHarness app;

    @After
    public void tearDown() {
        // app stays null if a test fails before serving, so stop() is guarded.
        if (app != null) app.stop();
    }

    /** Logs in from the start and opens the centre as a player does: two taps on the float ball. */
    public static UserCenterActivity openCentre(AppHarness app) throws Exception {
        app.login("demo", "demo123");
        // The first tap on the docked ball only expands it; the second opens the centre, which
        // follow() then pushes onto the stack.
        FlyingBallViewTest.tap(FloatBallManager.getInstance().flyingBallView);
        FlyingBallViewTest.tap(FloatBallManager.getInstance().flyingBallView);
        app.follow();
        return (UserCenterActivity) app.top();
    }

    /** A click whose effect stays on this screen (no request, no other activity). */
    public static void press(AppHarness app, String id) {
        app.find(id).performClick();
        // 100 ms of looper time lets posted work and toasts run; no settle or follow, so a started
        // activity would not be taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    public static String text(AppHarness app, String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    @Test
    public void showsTheIdCopiesItAndSwitchesAccountAfterAsking() throws Exception {
        app = new AppHarness(false).serve();
        UserCenterActivity centre = openCentre(app);
        // The shown and copied id is the server's numeric user_id for demo, turned into a string.
        String id = String.valueOf(app.server.account("demo").getInt("user_id"));
        assertEquals(id, text(app, "ald_center_content_account"));
        press(app, "ald_center_click_copy");
        assertEquals(id, ((ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        // The expected toast is read from the ald_copy_success string resource, so the test does
        // not fix its wording.
        assertEquals(centre.getString(centre.getResources().getIdentifier("ald_copy_success", "string", centre.getPackageName())),
                ShadowToast.getTextOfLatestToast());

        press(app, "ald_center_switchaccount_layout");
        assertTrue(centre.baseHintDialog.isShowing()); // asks first
        // tv_left cancels: the dialog closes, the centre stays on top and the session remains.
        app.click("tv_left");
        assertFalse(centre.baseHintDialog.isShowing());
        assertEquals(centre, app.top());
        assertNotNull(SdkManager.getInstance().session);

        press(app, "ald_center_switchaccount_layout");
        // tv_right confirms: follow() pops the finished centre, leaving MainActivity on top with
        // no session and ready false.
        app.click("tv_right");
        assertTrue(app.top() instanceof MainActivity);
        assertNull(SdkManager.getInstance().session);
        assertFalse(SdkManager.getInstance().ready);
        assertEquals("onRefresh", EgretNativeAndroid.getLatest().getCalls().get(0)[0]); // the game's onLogout
    }
}

/*
 * Tests the float ball and supplies touch helpers that UserCenterActivityTest also uses. touch
 * builds a MotionEvent at a screen point, shifts it into window coordinates by layoutParams x and
 * y, and dispatches it to ballIcon. tap is a down and an up 5 px inside the window; drag is a down
 * and then a move. The main test follows one ball from login through expanding, opening and
 * closing the centre, docking to an edge and removal on the top bar. The other checks that
 * show_float_view 0 creates no ball.
 */
package com.cybenia.overseas.sdk.view.ui.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.floatview.FloatBallManager;

import com.cybenia.overseas.sdk.view.activity.UserCenterActivity;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.stream.Collectors;

/** The float ball: a panel window added to MainActivity's WindowManager, driven by MotionEvents. */
@RunWith(RobolectricTestRunner.class)
public class FlyingBallViewTest {
    private AppHarness app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /** The ball windows on the activity's WindowManager. */
    static List<View> balls(Activity a) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
        // Only FlyingBallView instances are kept; any other view the WindowManager holds is
        // ignored.
        return views.stream().filter(v -> v instanceof FlyingBallView).collect(Collectors.toList());
    }

    /** A finger at screen point (rawX, rawY) on the ball's icon, its window at layoutParams x/y. */
    public static void touch(FlyingBallView ball, int action, int rawX, int rawY) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, rawX, rawY, 0);
        // After the offset, getX and getY are relative to the window while the raw coordinates
        // stay on the screen: a window at x 100 touched at rawX 105 gives x 5.
        e.offsetLocation(-ball.layoutParams.x, -ball.layoutParams.y);
        ball.ballIcon.dispatchTouchEvent(e);
        // The event goes back to the pool after dispatch and must not be reused.
        e.recycle();
    }

    public static void tap(FlyingBallView ball) {
        // 5 px inside the window's corner lands on the icon.
        int x = ball.layoutParams.x + 5;
        int y = ball.layoutParams.y + 5;
        touch(ball, MotionEvent.ACTION_DOWN, x, y);
        touch(ball, MotionEvent.ACTION_UP, x, y);
    }

    private static void drag(FlyingBallView ball, int toX, int toY) {
        touch(ball, MotionEvent.ACTION_DOWN, ball.layoutParams.x + 5, ball.layoutParams.y + 5);
        // No up is sent, so the drag is still open; callers finish it with their own ACTION_UP at
        // the drop point.
        touch(ball, MotionEvent.ACTION_MOVE, toX, toY);
    }

    @Test
    public void ballShowsAfterLoginOpensTheCentreAndIsRemovedOnTheTopBar() throws Exception {
        app = new AppHarness(false).serve();
        app.launch();
        FlyingBallView ball = FloatBallManager.getInstance().flyingBallView;
        // The ball keeps the activity its window was added to.
        Activity main = ball.activity;
        assertTrue(main instanceof MainActivity);
        assertEquals(List.of(ball), balls(main));
        assertEquals(View.GONE, ball.getVisibility()); // not before login
        // The login steps run on the app already launched, because login() would call launch()
        // again.
        app.click("ald_login_account_pwd_login");
        app.type("ald_login_account_username", "demo");
        app.type("ald_login_account_password", "demo123");
        app.click("ald_login_pwd_confirm");

        assertSame(main, app.top());
        assertEquals(View.VISIBLE, ball.getVisibility());
        assertTrue(ball.docked);
        // Earlier started intents are cleared, so the null check below sees only what the tap
        // started.
        shadowOf(main).clearNextStartedActivities();
        tap(ball); // a docked ball only expands
        assertTrue(ball.expanded);
        assertFalse(ball.docked);
        assertNull(shadowOf(main).peekNextStartedActivity());
        tap(ball);
        app.follow();
        assertTrue(app.top() instanceof UserCenterActivity);
        assertEquals(View.GONE, ball.getVisibility()); // the game paused

        // Back finishes the centre; settle() lets the ball dock again before follow() pops the
        // centre and resumes MainActivity.
        app.find("ald_center_member_back").performClick(); // close the centre
        app.settle();
        assertTrue(ball.docked);
        assertFalse(ball.expanded);
        app.follow();
        assertSame(main, app.top());
        // The same object and a single window show that returning to the game adds no second ball.
        assertSame(ball, FloatBallManager.getInstance().flyingBallView); // created once
        assertEquals(List.of(ball), balls(main));
        assertEquals(View.VISIBLE, ball.getVisibility());

        // A tap first expands the docked ball before it is dragged.
        tap(ball);
        drag(ball, ball.screenWidth - 20, ball.screenHeight / 2);
        touch(ball, MotionEvent.ACTION_UP, ball.screenWidth - 20, ball.screenHeight / 2);
        // Dropped at screenWidth - 20, mid-height, the ball's layoutParams.x becomes exactly
        // screenWidth.
        assertEquals(ball.screenWidth, ball.layoutParams.x); // dropped below the bar: docks to the near edge
        assertTrue(ball.onRightEdge);
        assertEquals(List.of(ball), balls(main));
        // A drag into the top bar, at half its height.
        drag(ball, 100, ball.topBarHeight / 2);
        assertTrue(ball.menuWindow.isShowing()); // the delete bar while dragging
        touch(ball, MotionEvent.ACTION_UP, 100, ball.topBarHeight / 2);
        // Releasing on the bar removes the ball's window and clears menuWindow.
        assertTrue(balls(main).isEmpty());
        assertNull(ball.menuWindow);
    }

    @Test
    public void noBallWhenTheInitConfigTurnsItOff() throws Exception {
        app = new AppHarness(false).serve();
        // With show_float_view 0 in cfg, no ball is made at all and FloatBallManager keeps null.
        app.server.config().getJSONObject("cfg").put("show_float_view", 0);
        app.login("demo", "demo123");
        Activity main = app.top();
        assertTrue(main instanceof MainActivity);
        assertTrue(balls(main).isEmpty());
        assertNull(FloatBallManager.getInstance().flyingBallView);
    }
}

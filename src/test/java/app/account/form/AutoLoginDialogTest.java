/*
 * Checks what a second start does after one password login has stored a session. The @Before logs
 * in once, then relaunches with the harness told to stop at LoginActivity, and confirms that the
 * screen shows AutoLoginDialog. Each test then takes one path: it lets the pending login run, taps
 * the change-account entry, or sends the account-login tag through LoginActivity's click listener.
 * Results are read from the harness server's recorded calls, SdkManager's session and the payload
 * the game page received.
 */
package app.account.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.sdk.core.SdkManager;

import com.cybenia.overseas.sdk.view.activity.LoginActivity;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A later start with a stored session: AutoLoginDialog, and its change-account entry. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginDialogTest {

    private AppHarness app;

    @Before
    public void loggedInOnce() throws Exception {
        app = new AppHarness(false).serve();
        app.launch();
        app.passwordLogin("demo", "demo123");
        // stopAt is set only around relaunch, so the relaunch pauses on LoginActivity while the
        // stored-session login is still pending. It is cleared right after, so later harness steps
        // are not held there.
        app.stopAt = LoginActivity.class;
        app.relaunch();
        app.stopAt = null;
        assertTrue(((LoginActivity) app.top()).currentView instanceof AutoLoginDialog);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void logsInWithTheStoredSessionAfterItsDelay() throws Exception {
        app.follow();
        assertTrue(app.top() instanceof MainActivity);
        // There are two user/login calls: index 0 is the @Before's own login, and index 1 is the
        // one the dialog sent with the stored name and password.
        assertEquals(2, app.server.calls("user/login").size());
        JSONObject sent = app.server.calls("user/login").get(1);
        assertEquals("demo", sent.getString("user_name"));
        assertEquals("demo123", sent.getString("password"));
        assertEquals(1, SdkManager.getInstance().session.autoLogin);
        assertEquals(app.server.account("demo").getString("user_id"), LoginFormTest.gameLogin().getString("userId"));
    }

    @Test
    public void changeAccountBringsThePanelInstead() throws Exception {
        app.click("gowan_login_auto_change_account");
        assertNotNull(app.find("ald_login_account_pwd_login"));
        assertTrue(((LoginActivity) app.top()).currentView instanceof LoginPanel);
        // Choosing another account leaves SdkManager with no session until a new login is made.
        assertNull(SdkManager.getInstance().session);
        assertEquals(1, app.server.calls("user/login").size()); // the delayed login never ran
    }

    @Test
    public void accountLoginTagBuildsThePanelTheAutoPathSkipped() throws Exception {
        LoginActivity login = (LoginActivity) app.top();
        View back = new View(login); // as a form's back button carries it
        back.setTag(LoginActivity.OPERATE_ACCOUNT_LOGIN);
        // LoginActivity itself is the listener, and the test relies on it choosing the action from
        // the view's tag. A bare View tagged OPERATE_ACCOUNT_LOGIN is therefore enough to drive
        // that path.
        back.setOnClickListener(login);
        back.performClick();
        assertTrue(login.currentView instanceof LoginPanel);
        assertNotNull(app.find("ald_login_account_pwd_login"));
    }
}

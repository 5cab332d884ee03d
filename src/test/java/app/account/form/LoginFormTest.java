/*
 * Covers password login through LoginPanel and LoginForm, and the saved-account drop-down. Each
 * test builds a served AppHarness, launches it and drives the screens by view id. Results are read
 * from the harness server's recorded calls and accounts, from SdkManager's session, SessionStore
 * and AccountStore, and from the latest toast. gameLogin asks the newest EgretNativeAndroid page
 * for androidLogin and parses what the game was sent. changeAccount and accountList reach the
 * drop-down on a later start, and id and string resolve resource names at run time for this and
 * the sibling tests.
 */
package app.account.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import app.model.LoginRecord;
import app.sdk.core.SdkManager;
import app.sdk.storage.SessionStore;
import app.util.AccountStore;
import app.util.DialogUtils;

import com.cybenia.overseas.sdk.view.activity.LoginActivity;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Password login (LoginPanel → LoginForm) and the saved-account drop-down. */
@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    private AppHarness app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    /** What the game got in onLoginFinished, as MainActivity hands it to the page. */
    static JSONObject gameLogin() throws Exception {
        EgretNativeAndroid engine = EgretNativeAndroid.getLatest();
        // callFromPage must return true before any recorded reply is read.
        assertTrue(engine.callFromPage("androidLogin", ""));
        List<String[]> calls = engine.getCalls();
        // The reply the test wants is the newest recorded call: its first element must be
        // loginSdkSuccess and its second is the JSON the game got.
        String[] last = calls.get(calls.size() - 1);
        assertEquals("loginSdkSuccess", last[0]);
        return new JSONObject(last[1]);
    }

    @Test
    public void passwordLoginStoresSessionAndStartsGame() throws Exception {
        app = new AppHarness(false).serve();
        app.launch();
        app.passwordLogin("demo", "demo123");

        assertTrue(app.top() instanceof MainActivity);
        // The stack holds a single activity, so the login screen has gone and only MainActivity
        // remains.
        assertEquals(1, app.stack.size());
        int userId = app.server.account("demo").getInt("user_id");
        // The session id must equal the server's user_id for the account that logged in.
        assertEquals(userId, SdkManager.getInstance().session.sessionId);
        assertEquals("demo", SessionStore.getInstance(app.top()).getSessions()[0].userName);
        assertTrue(EgretNativeAndroid.getLatest().getUrl().startsWith(app.server.cdnUrl() + "android_new.html"));
        JSONObject login = gameLogin();
        assertEquals("" + userId, login.getString("userId"));
        // The token is checked against the server's sign of the user id and the timestamp the game
        // received, so both values must come from the same reply.
        assertEquals(app.server.sign("" + userId, login.getString("timestamp")), login.getString("tokenid"));
    }

    @Test
    public void wrongPasswordShowsServerMessageEmptyFieldTheFormsOwn() throws Exception {
        app = new AppHarness(false).serve();
        app.launch();
        app.passwordLogin("demo", "");
        assertEquals(string("ald_user_and_pwd_cant_be_empty"), ShadowToast.getTextOfLatestToast());
        // The empty-field check happens in the form itself, since no user/login request was made.
        assertEquals(0, app.server.calls("user/login").size());

        // The username from the first attempt is still in its field, so only the password is typed
        // again.
        app.type("ald_login_account_password", "wrong99");
        app.click("ald_login_pwd_confirm");
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(app.top() instanceof LoginActivity);
        assertNotNull(app.find("ald_login_account_pwd_login")); // back on the panel
        assertEquals(null, SdkManager.getInstance().session);
    }

    @Test
    public void loginReplyWithoutUserIdIsAFailure() throws Exception {
        app = new AppHarness(false).serve();
        app.launch();
        String reply = "{\"code\":0,\"msg\":\"success\",\"data\":{\"user_name\":\"demo\"}}";
        // handleLoginResponse is called directly with a code-0 reply whose data has no user_id,
        // and it must return false.
        assertFalse(new LoginFormBase(app.top()).handleLoginResponse(0, true, "demo", "demo123", reply, null));
        // The main looper is idled before the toast is read, because the toast is expected to
        // appear only after queued main-thread work runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The message joins the form's failure string with the reply's msg, here giving ",
        // success" after it.
        assertEquals(string("ald_account_login_failed") + ", success", ShadowToast.getTextOfLatestToast());
        assertEquals(null, SdkManager.getInstance().session);
    }

    @Test
    public void aNameWithQuotesIsSavedAndReadBack() throws Exception {
        app = new AppHarness(false).serve();
        app.server.addAccount("Tuấn \"Béo\"", "tuan1234");
        // The name holds double quotes and non-ASCII letters; reading it back unchanged checks
        // that the account store keeps such names intact.
        app.login("Tuấn \"Béo\"", "tuan1234");
        assertEquals("Tuấn \"Béo\"", AccountStore.getInstance(app.top()).getAccounts().get(0).getUserName());
    }

    @Test
    public void withoutRememberPasswordALaterStartOffersTheNameOnly() throws Exception {
        app = new AppHarness(false).serve();
        app.launch();
        app.click("ald_login_account_pwd_login");
        app.type("ald_login_account_username", "demo");
        app.type("ald_login_account_password", "demo123");
        ((CheckBox) app.find("ald_login_pwd_save_checkbox")).setChecked(false);
        app.click("ald_login_pwd_confirm");
        assertTrue(app.top() instanceof MainActivity);

        app.relaunch();
        LoginForm form = ((LoginActivity) app.top()).accountPwdLoginView;
        assertTrue(((LoginActivity) app.top()).currentView == form);
        assertEquals("demo", form.usernameInput.getText().toString());
        assertEquals("", form.passwordInput.getText().toString());
        // A single user/login call shows that the later start made no automatic login.
        assertEquals(1, app.server.calls("user/login").size());
    }

    @Test
    public void savedAccountsFillTheFormAndDeleteThroughTheirDialog() throws Exception {
        app = new AppHarness(false).serve();
        app.server.addAccount("alice", "alice123");
        app.launch();
        app.passwordLogin("demo", "demo123");
        changeAccount();
        app.passwordLogin("alice", "alice123");

        ListView list = accountList(); // latest first
        assertEquals("alice", ((LoginRecord) list.getAdapter().getItem(0)).getUserName());
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the older saved account, demo, and picking it must fill both fields.
        list.performItemClick(list.getChildAt(1), 1, 1);
        LoginForm form = ((LoginActivity) app.top()).accountPwdLoginView;
        assertEquals("demo", form.usernameInput.getText().toString());
        assertEquals("demo123", form.passwordInput.getText().toString());
        app.click("ald_login_pwd_confirm");
        assertTrue(app.top() instanceof MainActivity);

        list = accountList(); // the same name moved to the front, not added again
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("demo", ((LoginRecord) list.getAdapter().getItem(0)).getUserName());
        // Row 1 is now alice. Its clear button opens a dialog, and gowan_dialog_action then
        // carries out the deletion.
        list.getChildAt(1).findViewById(id("gowan_login_select_account_clear")).performClick();
        app.click("gowan_dialog_action");
        List<LoginRecord> stored = AccountStore.getInstance(app.top()).getAccounts();
        assertEquals(1, stored.size());
        assertEquals("demo", stored.get(0).getUserName());
        // Both the adapter and the list's child views shrink, so the shown list is updated, not
        // only the store.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, list.getChildCount());
        // The session store keeps both rows, so deleting a saved account leaves sessions alone.
        assertEquals(2, SessionStore.getInstance(app.top()).getSessions().length); // a session row per user
    }

    /** On a later start, the login form's drop-down of saved accounts (shown). */
    private ListView accountList() throws Exception {
        // changeAccount leaves LoginPanel showing. Its password entry opens LoginForm, whose
        // select button must then show the popup.
        changeAccount();
        app.click("ald_login_account_pwd_login");
        app.click("ald_login_pwd_account_select");
        LoginForm form = ((LoginActivity) app.top()).accountPwdLoginView;
        assertTrue(form.accountPopup.isShowing());
        return form.accountPopup.getContentView().findViewById(id("gowan_login_select_list_view"));
    }

    /** A later start, where the auto-login screen's change-account entry brings the panel. */
    private void changeAccount() throws Exception {
        // As in the auto-login tests, the relaunch is held at LoginActivity so the change-account
        // entry can be tapped before the stored login runs.
        app.stopAt = LoginActivity.class;
        app.relaunch();
        app.stopAt = null;
        app.click("gowan_login_auto_change_account");
    }

    private static int id(String name) {
        // Resolves an id name against the application's package at run time, because the tests
        // have no generated id constants.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /**
     * Shared with the other tests in this package so that toasts can be compared with the app's
     * own string resources.
     */
    static String string(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    @Test
    public void aLoadingDialogLeftByADestroyedScreenIsBuiltAnew() throws Exception {
        app = new AppHarness(false).serve();
        app.launch();
        // A loading dialog is left showing, and then the login screen is driven through pause,
        // stop and destroy by its controller.
        DialogUtils.showLoadingDialog(app.top(), "", false); // a request still running
        app.topController().pause().stop().destroy(); // the login screen goes with its dialog showing
        // stack.get(0) is the activity left after the login screen is gone; get() unwraps the
        // entry.
        Activity main = app.stack.get(0).get();
        // Asking again on another activity must give a dialog that AppHarness.live accepts, not
        // the one tied to the destroyed screen.
        assertTrue(AppHarness.live(DialogUtils.showLoadingDialog(main, "", false)));
    }
}

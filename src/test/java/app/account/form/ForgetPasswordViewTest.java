/*
 * Drives the three-step password reset that starts from the login form: the first step takes the
 * e-mail, the second the code and the third the new password twice. codeStep builds a served
 * harness whose demo account carries that e-mail, opens the reset flow and asks for a code, which
 * leaves the second step showing. The tests read the code back from the harness server with
 * lastEmailCode. They check that a finished reset changes the server's password and returns to
 * LoginForm with both fields filled, that each back button steps one screen back, and that a bad
 * code or unequal passwords leave the stored password as it was.
 */
package app.account.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.cybenia.overseas.sdk.view.activity.LoginActivity;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgot password: e-mail, the code the server sent, the new password, then LoginForm filled in. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordViewTest {

    private AppHarness app;

    @After
    public void tearDown() {
        // app is set only inside codeStep; the null check keeps tearDown from throwing when the
        // harness was never built.
        if (app != null) app.stop();
    }

    private void codeStep() throws Exception {
        app = new AppHarness(false).serve();
        // The first step is typed with this e-mail, so the served demo account must carry it for
        // the lookup to find the account.
        app.server.account("demo").put("email", "demo@qq3.test");
        app.launch();
        app.click("ald_login_account_pwd_login");
        app.click("gowan_login_account_forget_password");
        app.type("ald_forget_1_account_edt", "demo@qq3.test");
        app.click("ald_forget_account_btn");
        app.click("ald_forget_2_get_code");
    }

    @Test
    public void resetByEmailCodeFillsLoginFormWithTheNewPassword() throws Exception {
        codeStep();
        app.type("ald_forget_2_verity_code_edt", app.server.lastEmailCode("demo@qq3.test"));
        app.click("ald_forget_2_verity_confirm");
        app.type("ald_forget_3_updatepwd_pwd1", "fresh777");
        app.type("ald_forget_3_updatepwd_pwd2", "fresh777");
        app.click("ald_forget_3_confirm_btn");

        assertEquals("fresh777", app.server.account("demo").getString("password"));
        LoginForm form = ((LoginActivity) app.top()).accountPwdLoginView;
        // This is a reference check: the activity must show the very LoginForm instance it holds,
        // not a new one.
        assertTrue(((LoginActivity) app.top()).currentView == form);
        assertEquals("demo@qq3.test", form.usernameInput.getText().toString());
        assertEquals("fresh777", form.passwordInput.getText().toString());
        app.click("ald_login_pwd_confirm");
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void eachStepsBackLeadsToTheStepBeforeAndTheFirstsToTheLoginForm() throws Exception {
        codeStep();
        app.type("ald_forget_2_verity_code_edt", app.server.lastEmailCode("demo@qq3.test"));
        app.click("ald_forget_2_verity_confirm");
        // Going back from the third step must bring the second step's confirm button back into
        // view.
        back("ald_forget_3_confirm_btn");
        assertTrue(app.find("ald_forget_2_verity_confirm").isShown());
        back("ald_forget_2_verity_confirm");
        assertTrue(app.find("ald_forget_account_btn").isShown());
        back("ald_forget_account_btn");
        LoginActivity login = (LoginActivity) app.top();
        assertTrue(login.currentView == login.accountPwdLoginView);
    }

    /** Clicks the back button of the step that holds this view. */
    private void back(String idInStep) throws Exception {
        // Every step's back button uses the same id, ald_back, so the button is looked up inside
        // the parent of a view known to belong to that step rather than across the whole screen.
        View step = (View) app.find(idInStep).getParent();
        step.findViewById(app.top().getResources().getIdentifier("ald_back", "id", app.top().getPackageName())).performClick();
        app.follow();
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndUnequalPasswordsTheFormsOwn() throws Exception {
        codeStep();
        app.type("ald_forget_2_verity_code_edt", "12345x"); // the server's codes are digits
        app.click("ald_forget_2_verity_confirm");
        // The toast carries the server's own reply text, and the flow stays on the second step so
        // the code can be typed again.
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast());
        assertTrue(app.find("ald_forget_2_verity_confirm").isShown());

        app.type("ald_forget_2_verity_code_edt", app.server.lastEmailCode("demo@qq3.test"));
        app.click("ald_forget_2_verity_confirm");
        app.type("ald_forget_3_updatepwd_pwd1", "fresh777");
        app.type("ald_forget_3_updatepwd_pwd2", "fresh778");
        app.click("ald_forget_3_confirm_btn");
        // Unequal passwords are reported with the form's own string resource, not a server
        // message.
        assertEquals(LoginFormTest.string("ald_two_passwords_do_not_correspond_please_try_again"), ShadowToast.getTextOfLatestToast());
        // The server's password is still the original demo123, so the mismatch changed nothing.
        assertEquals("demo123", app.server.account("demo").getString("password"));
    }
}

/*
 * Walks through email binding in the member centre. An address in a bad format is refused locally
 * and no code field appears. A valid address is shown on the page and lets a bind_mail code be
 * sent. A wrong code is refused by the server and binds nothing. The right code binds the email
 * both on the server and on the page. The centre is opened with helpers shared from
 * UserCenterActivityTest.
 */
package app.ui.account;

import static com.cybenia.overseas.sdk.view.activity.UserCenterActivityTest.openCentre;
import static com.cybenia.overseas.sdk.view.activity.UserCenterActivityTest.press;
import static com.cybenia.overseas.sdk.view.activity.UserCenterActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cybenia.overseas.sdk.view.activity.UserCenterActivity;

import org.egret.android_template.AppHarness;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemberCenterDialogTest {
    private AppHarness app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    @Test
    public void bindsTheEmailWithTheCodeSentToIt() throws Exception {
        app = new AppHarness(false).serve();
        UserCenterActivity centre = openCentre(app);
        app.click("ald_center_member_layout");
        // Opening the member page fetches the user info exactly once.
        assertEquals(1, app.server.calls("user/get_info").size());
        assertTrue(centre.currentView instanceof MemberCenterDialog);
        press(app, "ald_center_member_email_layout");

        app.type("ald_center_member_email_edt", "demo.example.com");
        press(app, "ald_center_member_1_confirm");
        // The format-error text is looked up by resource name, so the check follows whatever
        // string the app ships.
        assertEquals(centre.getString(centre.getResources().getIdentifier("ald_format_error", "string", centre.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        // The code field is still absent, so the invalid address did not move the page forward.
        assertNull(app.find("ald_center_member_code_edt"));
        app.type("ald_center_member_email_edt", "demo@example.com");
        press(app, "ald_center_member_1_confirm");
        assertEquals("demo@example.com", text(app, "ald_center_member_email_tv"));
        app.click("ald_center_member_email_send_btn");
        JSONObject sent = app.server.calls("email/send").get(0);
        assertEquals("bind_mail", sent.getString("send_type"));
        String code = app.server.lastEmailCode("demo@example.com");
        assertNotNull(code);

        // Picks a code that is sure to differ from the real one, even when the real code is all
        // zeros.
        app.type("ald_center_member_code_edt", code.equals("000000") ? "111111" : "000000");
        app.click("ald_center_member_verity_confirm_btn");
        assertEquals("wrong code", ShadowToast.getTextOfLatestToast()); // the server's message
        assertEquals("", app.server.account("demo").optString("email"));
        assertNull(app.find("ald_center_member_email_allbind_email_tv"));

        app.type("ald_center_member_code_edt", code);
        app.click("ald_center_member_verity_confirm_btn");
        // Index 1 is the second bind_mail call, the one with the correct code; index 0 was the
        // refused attempt.
        assertEquals(code, app.server.calls("user/bind_mail").get(1).getString("code"));
        assertEquals("demo@example.com", app.server.account("demo").getString("email"));
        assertEquals("demo@example.com", text(app, "ald_center_member_email_allbind_email_tv"));
        assertEquals("demo@example.com", UserCenterActivity.user.email); // reloaded by user/get_info
    }
}

/*
 * Checks that a Google account signed in before launch is used without any tap. Launch alone must
 * send user/oauth with mode 3 and that account's id, open MainActivity with the game page, and
 * leave SdkManager ready. The harness is stopped in finally, so a failed assertion still shuts it
 * down.
 */
package app.account.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.sdk.core.SdkManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A later start with a third-party user signed in: AutoLoginDialog logs in by itself. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyAutoLoginTest {

    @Test
    public void googleUserSignedInBeforeTheStartLogsInAlone() throws Exception {
        AppHarness app = new AppHarness(false).serve();
        try {
            // The account is set before launch, so the start finds it already signed in.
            GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-42", "g-id-token", "a@b.c", "A", "B"));
            app.launch();
            JSONObject body = app.server.calls("user/oauth").get(0);
            assertEquals(3, body.getInt("mode"));
            assertEquals("g-42", body.getString("openid"));
            assertTrue(app.top() instanceof MainActivity);
            assertTrue(SdkManager.getInstance().ready);
            assertTrue(EgretNativeAndroid.getLatest().getUrl().startsWith(app.server.cdnUrl() + "android_new.html"));
        } finally {
            app.stop();
        }
    }
}

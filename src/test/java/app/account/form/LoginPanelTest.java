/*
 * Drives LoginPanel's Facebook, Google and Naver entries. Each test launches a served harness and
 * clicks an entry, then plays the provider's part itself: it sets the signed-in token or account
 * and delivers the activity result the screen waits for. The app is then expected to send
 * user/oauth to the harness server. assertLoggedIn checks the first user/oauth body and that the
 * game page opened. The Naver case instead shows the flow stopping at its profile request, with no
 * server call made.
 */
package app.account.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cybenia.overseas.sdk.view.activity.LoginActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.navercorp.nid.NaverIdLoginSDK;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** LoginPanel's third-party entries, each signed in by the test after the login screen is up. */
@RunWith(RobolectricTestRunner.class)
public class LoginPanelTest {

    private AppHarness app;

    @Before
    public void start() throws Exception {
        app = new AppHarness(false).serve().launch();
    }

    @After
    public void stop() {
        app.stop();
    }

    /** The game page opened with the user the server knows by this mode and open id. */
    private void assertLoggedIn(int mode, String openId, String token) throws Exception {
        // Only the first user/oauth call is read, since each test signs in once.
        JSONObject body = app.server.calls("user/oauth").get(0);
        assertEquals(mode, body.getInt("mode"));
        assertEquals(openId, body.getString("openid"));
        assertEquals(token, body.getString("third_token"));
        assertTrue(app.top() instanceof MainActivity);
        assertTrue(EgretNativeAndroid.getLatest().getUrl().startsWith(app.server.cdnUrl() + "android_new.html"));
    }

    @Test
    public void facebookLoginOpensTheGame() throws Exception {
        app.click("ald_login_account_fast_facebook");
        // The expiry is one hour ahead in milliseconds (3,600,000), so the token counts as current
        // when the result arrives.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "fb-7", System.currentTimeMillis() + 3_600_000));
        // The result is delivered only after the token is set, so the login callback finds the
        // token already in place.
        shadowOf(app.top()).receiveResult(new Intent(LoginManager.ACTION_LOGIN), Activity.RESULT_OK, null);
        app.follow();
        // The server must receive mode 4, the Facebook user id as openid and the Facebook token as
        // third_token.
        assertLoggedIn(4, "fb-7", "fb-token");
    }

    @Test
    public void googleSignInResultComesBackThroughLoginActivity() throws Exception {
        app.click("ald_login_account_fast_google");
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-42", "g-id-token", "a@b.c", "A", "B"));
        // RESULT_OK comes back with an empty data Intent, while the signed-in account was set just
        // before.
        shadowOf(app.top()).receiveResult(new Intent(GoogleSignInClient.ACTION_SIGN_IN), Activity.RESULT_OK, new Intent());
        app.follow();
        assertLoggedIn(3, "g-42", "g-id-token");
    }

    /** The profile request goes to Naver's fixed address, out of reach here: the panel stays. */
    @Test
    public void naverStopsAtTheUnreachableProfileRequest() throws Exception {
        // The Naver token is set before the click, so the entry's sign-in step reports success at
        // once.
        NaverIdLoginSDK.INSTANCE.signIn("nv-token");
        // the code's fixed profile address goes through a proxy on this machine, which can't reach it
        URI local = URI.create(app.server.baseUrl());
        // The properties are cleared in finally, so no later test is routed through the harness
        // server even when the click throws.
        System.setProperty("https.proxyHost", local.getHost());
        System.setProperty("https.proxyPort", String.valueOf(local.getPort()));
        try {
            app.click("ald_login_account_naver");
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        List<String> log = new ArrayList<>();
        // Log lines tagged ald_game are collected to see how far the Naver flow got.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ald_game")) log.add(item.msg);
        // authenticated, then the profile request came back empty
        assertTrue(log.contains("NaverLogin onSuccess"));
        assertTrue(log.contains("Naver获取userid："));
        // No user/oauth call, and the panel still up with its Naver entry, show that the flow
        // stopped before reaching the server.
        assertTrue(app.server.calls("user/oauth").isEmpty());
        assertTrue(app.top() instanceof LoginActivity);
        assertNotNull(app.find("ald_login_account_naver"));
    }
}

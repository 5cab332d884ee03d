/*
 * Sends a real login through ApiClient to the harness server and checks both directions of the
 * encryption. The server must read the user name and password as typed. The encrypted reply must
 * decrypt through both ApiClient and LoginFormBase into JSON with the right user id, name and
 * signature.
 */
package app.sdk.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.account.form.LoginFormBase;
import app.crypto.AesCipher;
import app.sdk.config.SdkConstants;
import app.sdk.core.GameSdkImpl;

import org.egret.android_template.AppHarness;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The request/reply encryption and its key from ts, as the server side reads and writes it. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientCryptoTest {

    private AppHarness app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    @Test
    public void requestAndReplyRoundTripWithTheServer() throws Exception {
        app = new AppHarness(false).serve();
        // a multi-byte name: the zero fill goes by bytes, not characters
        int id = app.server.addAccount("Tiến_Đạt", "tien1234");
        // Requests reach the harness server only if the packed constant decrypts to the base URL
        // the harness serves.
        GameSdkImpl.baseUrl = new AesCipher().decryptPacked(SdkConstants.keyOne); // as init sets it
        Context ctx = RuntimeEnvironment.getApplication();
        String[] reply = new String[1];
        ApiClient.getInstance(ctx).requestLoginByAccount("Tiến_Đạt", "tien1234", r -> reply[0] = r);
        app.settle();

        JSONObject sent = app.server.calls("user/login").get(0);
        assertEquals("Tiến_Đạt", sent.getString("user_name"));
        assertEquals("tien1234", sent.getString("password"));
        String plain = ApiClient.getInstance(ctx).decryptResponse(reply[0]);
        // Leftover fill bytes after the closing brace would also break the JSON parse on the next
        // line.
        assertEquals('}', plain.charAt(plain.length() - 1)); // no zero fill left
        JSONObject a = new JSONObject(plain);
        JSONObject b = new JSONObject(new LoginFormBase(ctx).decryptData(reply[0]));
        assertEquals(id, a.getInt("user_id"));
        assertEquals("Tiến_Đạt", b.getString("user_name"));
        // The reply's sign must equal what the server computes from the user id and the reply's
        // timestamp.
        assertEquals(app.server.sign("" + id, b.getString("timestamp")), b.getString("sign"));
    }
}

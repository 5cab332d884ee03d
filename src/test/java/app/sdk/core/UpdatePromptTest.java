/*
 * Checks the update prompt that init's update_level config shows over MainActivity before login.
 * At level 1, cancel leads on to the login screen. At level 2, cancel reports a login result with
 * state code 3 to the game callback, then exits the process with status 0 without starting the
 * game page. To observe that, the test wraps the SDK callback in a proxy and installs a
 * SecurityManager that turns System.exit into an exception.
 */
package app.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.TextView;

import com.cybenia.overseas.sdk.AldGameManger;
import com.cybenia.overseas.sdk.model.AldUserHolder;
import com.cybenia.overseas.sdk.view.activity.LoginActivity;

import org.egret.android_template.AppHarness;
import org.egret.android_template.MainActivity;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

/** The version-update prompt that init's update_level puts before the login screen. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

    private AppHarness app;

    @After
    public void tearDown() {
        if (app != null) app.stop();
    }

    private void launchWithUpdateLevel(int level) throws Exception {
        app = new AppHarness(false).serve();
        app.server.config().getJSONObject("cfg").put("update_level", level).put("update_msg", "Có bản mới");
        app.launch();
        assertTrue(app.top() instanceof MainActivity);
        // The prompt text must be update_msg from the init config.
        assertEquals("Có bản mới", ((TextView) app.find("gowan_dialog_content")).getText().toString());
    }

    @Test
    public void levelOneCancelLeadsOnToLogin() throws Exception {
        launchWithUpdateLevel(1);
        app.click("gowan_dialog_cancel");
        assertTrue(app.top() instanceof LoginActivity);
        assertNotNull(app.find("ald_login_account_pwd_login"));
    }

    @Test
    public void levelTwoCancelReportsStateThreeThenExits() throws Exception {
        launchWithUpdateLevel(2);
        List<AldUserHolder> told = new ArrayList<>();
        AldGameManger.SDKCallback game = SdkManager.getInstance().sdkCallback;
        // The proxy records onLoginFinished's second argument and forwards every call to the
        // original callback, so the game's own handling still runs.
        SdkManager.getInstance().sdkCallback = (AldGameManger.SDKCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AldGameManger.SDKCallback.class}, (proxy, m, args) -> {
                    if (m.getName().equals("onLoginFinished")) told.add((AldUserHolder) args[1]);
                    return m.invoke(game, args);
                });
        // checkPermission is left empty so every other check passes; only checkExit throws, and
        // its message carries the exit status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            app.find("gowan_dialog_cancel").performClick();
            // Reaching this line means cancel returned without trying to exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps later tests from having their exits blocked.
            System.setSecurityManager(null);
        }
        assertEquals(1, told.size());
        assertEquals(3, told.get(0).getStateCode());
        assertNull(EgretNativeAndroid.getLatest().getUrl()); // the game did not start
    }
}

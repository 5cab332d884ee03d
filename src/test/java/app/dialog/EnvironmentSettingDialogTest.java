/*
 * Drives the environment-settings dialog end to end through AppHarness and its server. The first
 * test opens the dialog from an init reply message, fills in three ids, ticks the checkbox and
 * applies. It then expects the app to kill its own process and schedule an alarm that restarts the
 * splash activity, and the next start's init request to carry the typed ids. The second test opens
 * the dialog only by typing, on the login form, the user name given in the server's switch_cipher
 * config.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Process;
import android.widget.CheckBox;

import com.cybenia.overseas.sdk.view.activity.AldSplashActivity;

import org.egret.android_template.AppHarness;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The environment-settings dialog: from init's msg or the switch_cipher user name; apply and restart. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentSettingDialogTest {

    private AppHarness app;

    @After
    public void tearDown() {
        // If the harness constructor throws, app is still null, and this guard keeps tearDown from
        // hiding that failure behind a NullPointerException.
        if (app != null) app.stop();
    }

    @Test
    public void initMessageOpensItAndTheAppliedIdsGoOutOnTheNextStart() throws Exception {
        app = new AppHarness(false).serve();
        app.server.setInitMsg("sandbox");
        app.launch();
        // The init reply's msg is expected as the latest toast before the dialog fields are filled
        // in.
        assertEquals("sandbox", ShadowToast.getTextOfLatestToast());
        app.type("edit_text_app_id", "9001");
        app.type("edit_text_game_id", "9002");
        app.type("edit_text_channel_Id", "9003");
        ((CheckBox) app.find("checkBoxEnvironmentSetting")).setChecked(true);
        app.click("ald_application");

        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm restart = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AldSplashActivity.class.getName(), shadowOf(restart.operation).getSavedIntent().getComponent().getClassName());

        // Setting msg back to success makes the relaunch a normal start, so the dialog does not
        // open again.
        app.server.setInitMsg("success");
        app.relaunch();
        List<JSONObject> inits = app.server.calls("init/index");
        // Init calls from the first launch are recorded too, so only the last one shows the ids
        // sent after the restart.
        JSONObject init = inits.get(inits.size() - 1);
        assertEquals("9001", init.getString("app_id"));
        assertEquals("9002", init.getString("game_id"));
        assertEquals("9003", init.getString("channel_id"));
    }

    @Test
    public void typingTheSwitchCipherNameOpensIt() throws Exception {
        app = new AppHarness(false).serve();
        app.server.config().put("switch_cipher", "qq3debug");
        app.launch();
        app.click("ald_login_account_pwd_login");
        app.type("ald_login_account_username", "qq3debug");
        // Finding the apply button proves the dialog opened from the typed name alone, with no
        // submit pressed.
        assertNotNull(app.find("ald_application"));
    }
}

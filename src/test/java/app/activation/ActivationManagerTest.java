/*
 * Checks device activation across two starts on the same app data. The first launch must send
 * exactly one log/active call with app_id 1001, and store "true" under activate in the
 * gowan_commonsdk_sp preferences. A second harness then launches and still calls init/index, but
 * sends no log/active.
 */
package app.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.egret.android_template.AppHarness;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivationManagerTest {

    /** The first start activates the device once; a later start (same app data) does not again. */
    @Test
    public void firstInitActivatesAndALaterOneDoesNot() throws Exception {
        AppHarness app = new AppHarness(false).serve();
        try {
            app.launch();
            assertEquals(1, app.server.calls("log/active").size());
            assertEquals("1001", app.server.calls("log/active").get(0).getString("app_id"));
            assertEquals("true", RuntimeEnvironment.getApplication()
                    .getSharedPreferences("gowan_commonsdk_sp", Context.MODE_PRIVATE).getString("activate", null));
        } finally {
            app.stop();
        }
        // The new harness sees the preferences written during the first run, and that stored flag
        // is what must keep the second start from activating again.
        app = new AppHarness(false).serve();
        try {
            app.launch();
            assertFalse(app.server.calls("init/index").isEmpty());
            assertTrue(app.server.calls("log/active").isEmpty());
        } finally {
            app.stop();
        }
    }
}

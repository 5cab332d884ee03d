/*
 * Checks which events the SDK hands to AppsFlyer and Firebase. play launches with a Google account
 * already signed in and the server's report_type set, then calls the page's uploadRole and collect
 * twice. appsFlyer and firebase turn each logged event into its name plus sorted parameters, so
 * whole lists compare exactly. One test adds a Play purchase, and another moves reg_time to check
 * how retention days are counted.
 */
package app.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.egret.android_template.AppHarness;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's events reach AppsFlyer and Firebase through a short game: application start, SDK
 * init, a first Google login (register), the page's role and collect events twice, one Play
 * purchase. With report_type "1" the role and page events are reported once per install.
 */
@RunWith(RobolectricTestRunner.class)
public class AdvertManagerTest {

    /**
     * All role values are strings, and updateRoleType is createRole, which the expected lists show
     * as the "creat role" event.
     */
    private static final String ROLE = "{\"roleid\":\"r1\",\"rolename\":\"Hero\",\"roleLevel\":\"1\",\"server_id\":\"s1\","
            + "\"server_name\":\"S1\",\"hasgold\":\"0\",\"vip\":\"0\",\"updateRoleType\":\"createRole\"}";
    private static final String COLLECT = "{\"type\":\"tutorial\",\"value\":\"done\"}";

    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    private void play(String reportType) throws Exception {
        app = new AppHarness(false).serve();
        // report_type is written into the served config before launch, so the value is in place
        // when the SDK starts.
        app.server.config().getJSONObject("cfg").put("report_type", reportType);
        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount("g-42", "g-id-token", "a@b.c", "A", "B"));
        app.launch();
        EgretNativeAndroid page = EgretNativeAndroid.getLatest();
        // Two rounds are needed: the second one tells once-per-install reporting apart from
        // every-time reporting.
        for (int i = 0; i < 2; i++) {
            page.callFromPage("uploadRole", ROLE);
            page.callFromPage("collect", COLLECT);
            app.settle();
        }
    }

    private static List<String> appsFlyer() {
        List<String> out = new ArrayList<>();
        // TreeMap sorts the parameter keys, so the printed map is stable, for example af_currency
        // before af_revenue.
        for (AppsFlyerLib.LoggedEvent e : AppsFlyerLib.getInstance().getLoggedEvents()) out.add(e.name + new TreeMap<>(e.values));
        return out;
    }

    private static List<String> firebase() {
        List<String> out = new ArrayList<>();
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            Map<String, Object> values = new TreeMap<>();
            // The parameters are copied key by key into a TreeMap for the same stable order.
            for (String key : e.params.keySet()) values.put(key, e.params.get(key));
            out.add(e.name + values);
        }
        return out;
    }

    @Test
    public void reportTypeOnReportsEachEventOnce() throws Exception {
        play("1");
        // The product is registered with the billing client at 0.99 USD and the next purchase is
        // approved, so the pay call can complete.
        BillingClient.addProduct("com.glealdgames.qq3.gem60", "0.99", "USD");
        BillingClient.approveNextPurchase();
        // cp_order_id is itself a JSON string escaped inside the pay JSON. The revenue is expected
        // as the billing product's 0.99 USD, while the pay JSON carries pay_money 99.
        EgretNativeAndroid.getLatest().callFromPage("pay", "{\"cp_order_id\":\"{\\\"orderId\\\":\\\"cp-1\\\",\\\"callbackURL\\\":\\\"http://cp/cb\\\"}\","
                + "\"pay_money\":\"99\",\"server_id\":\"s1\",\"server_name\":\"S1\",\"role_id\":\"r1\",\"role_name\":\"Hero\","
                + "\"role_level\":\"1\",\"product_name\":\"60 gems\",\"product_id\":\"qq3_gem_60\",\"ext\":\"x\"}");
        app.settle();

        assertEquals("appsflyer-key", AppsFlyerLib.getInstance().devKey);
        assertFalse(AppsFlyerLib.getInstance().customerUserId.isEmpty());
        // With report_type "1" the second round adds nothing, so creat role and tutorial each
        // appear once.
        assertEquals(List.of("first_open{}", "register{}", "creat role{}", "tutorial{tutorial=done}",
                "add to payment{}", "purchase{af_currency=USD, af_revenue=0.99}"), appsFlyer());
        assertEquals(List.of("sign_up{}", "tutorial{tutorial=done}", "purchase{amount=0.99}"), firebase());
    }

    @Test
    public void retentionCountsWholeDaysSinceRegistration() throws Exception {
        app = new AppHarness(false).serve();
        // day is counted in seconds, because reg_time is set as currentTimeMillis / 1000.
        long day = 24 * 60 * 60;
        // Registered 33 days ago, so this login must log no retention event.
        app.server.account("demo").put("reg_time", System.currentTimeMillis() / 1000 - 33 * day);
        app.login("demo", "demo123");
        assertFalse(appsFlyer().toString().contains("retented"));
        // Registered one day and an hour ago, which counts as the second day, so the relaunch logs
        // "retented user 2nd day".
        app.server.account("demo").put("reg_time", System.currentTimeMillis() / 1000 - day - 3600);
        app.relaunch(); // the saved account logs in by itself
        assertTrue(appsFlyer().contains("retented user 2nd day{}"));
    }

    @Test
    public void reportTypeOffReportsEachEventEveryTime() throws Exception {
        play("0");
        // With report_type "0" the second round repeats creat role and tutorial, and Firebase gets
        // sign_up a second time.
        assertEquals(List.of("first_open{}", "register{}", "creat role{}", "tutorial{tutorial=done}",
                "creat role{}", "tutorial{tutorial=done}"), appsFlyer());
        assertEquals(List.of("sign_up{}", "tutorial{tutorial=done}", "sign_up{}", "tutorial{tutorial=done}"), firebase());
    }
}

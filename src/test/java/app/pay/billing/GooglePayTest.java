/*
 * Exercises Google Play purchases started from the game page's pay call, using AppHarness with its
 * server and a BillingClient whose test controls add products and approve the next purchase. A
 * purchase runs from the page message through pay/make_order, the billing flow, consumption and
 * notify/goole. The tests check the order's status on the server, the store's list of owned
 * purchases and the pay results the game logged. The static helpers are shared with other test
 * classes: pagePays sends the pay message, payResults reads the game's log, and storeHoldsPurchase
 * leaves an unconsumed purchase in the store for the resume and restart recovery paths.
 */
package app.pay.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cybenia.overseas.sdk.AldGameManger;
import com.cybenia.overseas.sdk.model.OrderInfo;

import org.egret.android_template.AppHarness;
import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Google Play pay from the game page's pay call, with the stand-in server and the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    public static final String SKU = "com.glealdgames.qq3.gem60";
    AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(false).serve();
        // Registers the store product that the tests expect the game's id qq3_gem_60 to map to, as
        // channel_product_id.
        BillingClient.addProduct(SKU, "US$0.99", "USD");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The game page's pay call, with the message MainActivity's pay interface reads. */
    public static void pagePays(AppHarness app, String productId) throws Exception {
        // cp_order_id holds the game's own order as a JSON object turned into a string inside the
        // outer message.
        JSONObject cp = new JSONObject().put("orderId", "cp-7").put("callbackURL", "http://game.example/notify");
        EgretNativeAndroid.getLatest().callFromPage("pay", new JSONObject().put("cp_order_id", cp.toString())
                .put("pay_money", "99").put("server_id", "1").put("server_name", "S1").put("role_id", "r1")
                .put("role_name", "Hero").put("role_level", "10").put("product_name", "60 gems")
                .put("product_id", productId).put("ext", "x").toString());
        app.follow();
    }

    /** What the game's SDKCallback.onPayFinished logged, in order. */
    public static List<String> payResults() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("ald_game")) {
            // Only log lines with the pay-result prefix count, so other messages under the
            // ald_game tag are ignored.
            if (l.msg.startsWith("支付")) out.add(l.msg);
        }
        return out;
    }

    /** The store holds a paid purchase for this order that the app has not consumed. */
    public static void storeHoldsPurchase(Activity activity, String orderId) {
        // A second client with an empty listener makes the purchase, so nothing reacts when it
        // completes, and the app has to find it later as an owned purchase.
        BillingClient store = BillingClient.newBuilder(activity).setListener((r, l) -> { }).build();
        store.startConnection(new BillingClientStateListener() {
            public void onBillingSetupFinished(BillingResult r) { }
            public void onBillingServiceDisconnected() { }
        });
        // Each billing step completes through the main looper, so the looper is idled after
        // connecting, querying and launching; without the idle after the query, found would still
        // be empty at found.get(0).
        shadowOf(Looper.getMainLooper()).idle();
        List<SkuDetails> found = new ArrayList<>();
        store.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(List.of(SKU))
                .setType(BillingClient.SkuType.INAPP).build(), (r, l) -> found.addAll(l));
        shadowOf(Looper.getMainLooper()).idle();
        BillingClient.approveNextPurchase();
        store.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(found.get(0))
                .setObfuscatedProfileId(orderId).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void approvedPurchaseIsConsumedAndConfirmed() throws Exception {
        app.login("demo", "demo123");
        // Without this approval the flow ends unpaid, as unpaidPurchaseConfirmsNothing shows.
        BillingClient.approveNextPurchase();
        pagePays(app, "qq3_gem_60");
        JSONObject order = app.server.orders().get(0);
        // goole is the pay_type value exactly as the server records it.
        assertEquals("goole", order.optString("pay_type"));
        assertEquals(SKU, order.optString("channel_product_id"));
        assertEquals("paid", order.optString("status"));
        // An empty owned list shows the purchase was consumed after it was confirmed.
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        assertEquals(List.of("支付成功"), payResults());
    }

    @Test
    public void unpaidPurchaseConfirmsNothing() throws Exception {
        app.login("demo", "demo123");
        pagePays(app, "qq3_gem_60");
        // When the purchase is not approved, the order is created but never confirmed, and no
        // result reaches the game.
        assertEquals("created", app.server.orders().get(0).optString("status"));
        assertTrue(app.server.calls("notify/goole").isEmpty());
        assertTrue(payResults().isEmpty());
    }

    @Test
    public void payNeedsLoginAndShowsTheServersRefusal() throws Exception {
        app.launch();
        OrderInfo order = new OrderInfo();
        order.setProducId("qq3_gem_60");
        // Paying through AldGameManger before login must create no order; the test then follows to
        // the login screen and signs in there.
        AldGameManger.getInstance().pay(app.top(), order);
        app.settle();
        assertTrue(app.server.calls("pay/make_order").isEmpty());

        app.follow();
        app.click("ald_login_account_pwd_login");
        app.type("ald_login_account_username", "demo");
        app.type("ald_login_account_password", "demo123");
        app.click("ald_login_pwd_confirm");
        BillingClient.approveNextPurchase();
        pagePays(app, "qq3_gem_9999");
        // The server refuses the unknown product id and its message is shown as a toast; with no
        // order made, the approval set above leaves nothing owned.
        assertEquals("unknown product", ShadowToast.getTextOfLatestToast());
        assertTrue(app.server.orders().isEmpty());
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
    }

    @Test
    public void heldPurchaseIsConsumedOnResume() throws Exception {
        app.login("demo", "demo123");
        pagePays(app, "qq3_gem_60");
        String orderId = app.server.orders().get(0).optString("order_id");
        storeHoldsPurchase(app.top(), orderId);
        assertEquals(1, BillingClient.getOwnedPurchases().size());

        // Pausing and resuming the top activity is the trigger that makes the app look for held
        // purchases here.
        app.topController().pause().resume();
        app.settle();
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        assertEquals("paid", app.server.order(orderId).optString("status"));
        assertEquals(List.of("支付成功"), payResults());
    }

    @Test
    public void heldPurchaseIsConsumedAtTheNextStart() throws Exception {
        app.login("demo", "demo123");
        pagePays(app, "qq3_gem_60");
        String orderId = app.server.orders().get(0).optString("order_id");
        storeHoldsPurchase(app.top(), orderId);

        app.relaunch();
        assertTrue(BillingClient.getOwnedPurchases().isEmpty());
        assertEquals("paid", app.server.order(orderId).optString("status"));
        // Exactly one notify/goole call shows that the restart recovered the order without
        // confirming it twice.
        assertEquals(1, app.server.calls("notify/goole").size());
        assertEquals(List.of("支付成功"), payResults());
    }
}

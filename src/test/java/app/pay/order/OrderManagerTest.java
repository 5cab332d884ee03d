/*
 * Covers the retry of a refused purchase confirmation. While the server refuses notify/goole, the
 * order stays created, is saved in OrderStorage, and no pay result reaches the game. After the
 * refusal is lifted and the app is relaunched, the saved order is sent again, marked paid, removed
 * from storage and reported to the game once.
 */
package app.pay.order;

import static app.pay.billing.GooglePayTest.SKU;
import static app.pay.billing.GooglePayTest.pagePays;
import static app.pay.billing.GooglePayTest.payResults;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.egret.android_template.AppHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Orders whose confirmation the server refused are kept and sent again after the next init. */
@RunWith(RobolectricTestRunner.class)
public class OrderManagerTest {

    AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(false).serve();
        BillingClient.addProduct(SKU, "US$0.99", "USD");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void refusedConfirmationIsKeptAndSentAgainAfterTheNextInit() throws Exception {
        app.login("demo", "demo123");
        app.server.refuse("notify/goole", "server busy");
        BillingClient.approveNextPurchase();
        pagePays(app, "qq3_gem_60");
        String orderId = app.server.orders().get(0).optString("order_id");
        // The server's refusal message comes back to the user as a toast.
        assertEquals("server busy", ShadowToast.getTextOfLatestToast());
        assertEquals("created", app.server.order(orderId).optString("status"));
        assertTrue(OrderStorage.getAllOrders(RuntimeEnvironment.getApplication()).containsKey(orderId));
        assertTrue(payResults().isEmpty());

        // Passing null lifts the refusal for the calls that follow.
        app.server.refuse("notify/goole", null);
        app.relaunch();
        assertEquals("paid", app.server.order(orderId).optString("status"));
        // The retry must send the same body as the refused first attempt, so the stored order
        // keeps everything needed to resend it.
        assertEquals(app.server.calls("notify/goole").get(0).toString(), app.server.calls("notify/goole").get(1).toString());
        assertTrue(OrderStorage.getAllOrders(RuntimeEnvironment.getApplication()).isEmpty());
        assertEquals(List.of("支付成功"), payResults());
    }
}

/*
 * Tests PayTypeDialogActivity, the pay-type chooser, with cut_pay 1 in the served cfg. openChooser
 * logs in, builds an OrderInfo for qq3_gem_60 and starts the chooser with it as the OrderInfo
 * extra. Each test clicks one option and checks the single order the server received. It then
 * checks what opened: a page in WebPayActivity's web view, or a QrCodeDialog.
 */
package com.cybenia.overseas.sdk.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.util.QrCodeDialog;

import com.cybenia.overseas.sdk.model.OrderInfo;

import org.egret.android_template.AppHarness;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The pay-type chooser, started by a caller with an OrderInfo extra after login. */
@RunWith(RobolectricTestRunner.class)
public class PayTypeDialogActivityTest {

    AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(false).serve();
        // Set before any launch, so the config the app reads at start already has cut_pay 1.
        app.server.config().getJSONObject("cfg").put("cut_pay", 1);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private void openChooser() throws Exception {
        app.login("demo", "demo123");
        OrderInfo order = new OrderInfo();
        order.setServerId("1");
        order.setServerName("S1");
        order.setRoleId("r1");
        order.setRoleName("Hero");
        order.setRoleLevel("10");
        order.setProducId("qq3_gem_60");
        order.setProductDesc("60 gems");
        order.setCpOrderId("cp-8");
        // The extra key must be OrderInfo; follow() then resolves the explicit intent and pushes
        // the chooser.
        app.top().startActivity(new Intent(app.top(), PayTypeDialogActivity.class).putExtra("OrderInfo", order));
        app.follow();
    }

    private JSONObject onlyOrder(String payType) {
        // Exactly one order must reach the server, and pay_type and unified_pay_type both carry
        // the chosen option's value.
        assertEquals(1, app.server.orders().size());
        JSONObject order = app.server.orders().get(0);
        assertEquals(payType, order.optString("pay_type"));
        assertEquals(payType, order.optString("unified_pay_type"));
        return order;
    }

    private String openedPage() {
        // Only valid after a click has brought WebPayActivity to the top; any other top fails the
        // cast.
        return shadowOf(((WebPayActivity) app.top()).webViewPage.webView).getLastLoadedUrl();
    }

    @Test
    public void showsTheConvertedAmountAndTheConfiguredPayTypes() throws Exception {
        // Removing chinag_ewm from pay_types hides only the QR option; the other two stay visible.
        app.server.config().getJSONObject("cfg").getJSONObject("pay_types").remove("chinag_ewm");
        openChooser();
        // The 0.99 price of qq3_gem_60 is shown as 29.70 TWD, thirty times the amount.
        assertEquals("29.70 TWD", ((TextView) app.find("ald_pay_money")).getText().toString());
        assertEquals(View.VISIBLE, app.find("ald_mycard_pay").getVisibility());
        assertEquals(View.VISIBLE, app.find("ald_union_pay_online").getVisibility());
        assertEquals(View.GONE, app.find("ald_union_pay_qrcode").getVisibility());
    }

    @Test
    public void myCardCardOpensTheReturnedTransactionPage() throws Exception {
        openChooser();
        // ald_mycard_pay2 creates a my_card order, and the page opened is charge/mycard for that
        // order's id.
        app.click("ald_mycard_pay2");
        String id = onlyOrder("my_card").optString("order_id");
        assertEquals(app.server.baseUrl() + "charge/mycard?order_id=" + id, openedPage());
    }

    @Test
    public void unionPayQrShowsTheCode() throws Exception {
        openChooser();
        app.click("ald_union_pay_qrcode");
        String id = onlyOrder("chinag_ewm").optString("order_id");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof QrCodeDialog && shown.isShowing());
        // The dialog's text is the charge/qr link for the id of the order just created.
        assertEquals(app.server.baseUrl() + "charge/qr?order_id=" + id, ((QrCodeDialog) shown).qrCodeView.getText().toString());
    }

    @Test
    public void unionPayOnlineOpensTheUnifiedOrderPage() throws Exception {
        openChooser();
        app.click("ald_union_pay_online");
        onlyOrder("chinag_on");
        // Only the prefix is checked; the query string after the question mark is not.
        assertTrue(openedPage().startsWith(app.server.baseUrl() + "pay/unified_order?"));
    }
}

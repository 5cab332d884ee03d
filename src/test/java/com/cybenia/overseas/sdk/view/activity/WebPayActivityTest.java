/*
 * Tests that web pay opens the charge page in WebPayActivity, both from a page payment of
 * qq3_gem_60 and from the user centre's charge entry. setUp sets cut_pay 1 before logging in as
 * demo. assertChargePageOpen checks that the web view's last URL is the server's charge/index. It
 * then fetches that URL to find demo's user_id in the HTML.
 */
package com.cybenia.overseas.sdk.view.activity;

import static app.pay.billing.GooglePayTest.pagePays;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.egret.android_template.AppHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Web pay, turned on by the init config (cut_pay 1 with pay_types.go_game): the SDK's charge page. */
@RunWith(RobolectricTestRunner.class)
public class WebPayActivityTest {

    AppHarness app;

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(false).serve();
        app.server.config().getJSONObject("cfg").put("cut_pay", 1);
        // Login happens after cut_pay is set, so the config read at start turns web pay on.
        app.login("demo", "demo123");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The charge page is open, on the stand-in's base, and the stand-in reads the signed-in user from it. */
    private void assertChargePageOpen() throws Exception {
        WebPayActivity page = (WebPayActivity) app.top();
        String url = shadowOf(page.webViewPage.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(app.server.baseUrl() + "charge/index?"));
        // Robolectric's web view records the URL without loading it, so the page is fetched here
        // over a real connection to the server.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The user_id must appear quoted, as a string value, in the page's JSON.
            assertTrue(html, html.contains("\"user_id\":\"" + app.server.account("demo").optInt("user_id") + "\""));
        }
    }

    @Test
    public void pagePayOpensTheChargePage() throws Exception {
        pagePays(app, "qq3_gem_60");
        assertChargePageOpen();
        // A page payment opens the charge page without creating an order on the server.
        assertTrue(app.server.orders().isEmpty());
    }

    @Test
    public void userCentreChargeOpensTheChargePage() throws Exception {
        // Started by hand, without a tap on the ball; follow() pushes the centre.
        app.top().startActivity(new Intent(app.top(), UserCenterActivity.class)); // as the float ball does
        app.follow();
        app.click("ald_center_charge_layout");
        assertChargePageOpen();
    }
}

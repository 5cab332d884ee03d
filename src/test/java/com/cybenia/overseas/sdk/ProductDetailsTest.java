/*
 * Tests AldGameManger.productDetails, which takes the products the StubServer lists for the
 * channel and prices them with what BillingClient reports, then hands the list or an error to a
 * callback. The callback writes each product as id, currency and currency code, or the error's
 * code and message, into answers. settle() waits until the workers and the server are quiet before
 * the check.
 */
package com.cybenia.overseas.sdk;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.cybenia.overseas.sdk.model.ProductDetails;

import org.egret.android_template.AppHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** AldGameManger.productDetails: the server's channel products, priced by the store. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailsTest {

    AppHarness app;
    final List<String> answers = new ArrayList<>();
    /**
     * Currency is the store price without its symbol: "₫119,000" with VND is recorded as
     * "qq3_gem_300 119,000 VND".
     */
    final AldGameManger.ProductDetailsCallback callback = new AldGameManger.ProductDetailsCallback() {
        public void onSuccess(List<ProductDetails> list) {
            for (ProductDetails p : list) {
                answers.add(p.getProductId() + " " + p.getCurrency() + " " + p.getCurrencyCode());
            }
        }

        public void onError(int code, String message) {
            answers.add("error " + code + " " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        app = new AppHarness(false).serve();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void storePricesTheServersProductsUnderTheCpIds() throws Exception {
        // The server maps cp ids to store ids, and serve() already added qq3_gem_60 for gem60
        // before these two, which sets the server's order.
        app.server.addProduct("qq3_gem_300", "com.glealdgames.qq3.gem300", "4.99");
        app.server.addProduct("qq3_gem_900", "com.glealdgames.qq3.gem900", "12.99");
        // Only gem300 and gem60 get store prices, so gem900 is dropped from the result.
        BillingClient.addProduct("com.glealdgames.qq3.gem300", "₫119,000", "VND");
        BillingClient.addProduct("com.glealdgames.qq3.gem60", "US$0.99", "USD");
        app.launch();
        AldGameManger.getInstance().productDetails(callback);
        app.settle();
        // in the server's order; gem900 is not on sale in the store
        assertEquals(List.of("qq3_gem_60 0.99 USD", "qq3_gem_300 119,000 VND"), answers);
    }

    @Test
    public void serverErrorReachesOnError() throws Exception {
        app.launch();
        // A refused channel-product request arrives as code 1 with the server's message.
        app.server.refuse("pay/channel_product", "no products");
        AldGameManger.getInstance().productDetails(callback);
        app.settle();
        assertEquals(List.of("error 1 no products"), answers);
    }

    @Test
    public void storeUnavailableReachesOnError() throws Exception {
        app.launch();
        // When the store is unavailable, the callback gets code 2 with "service unavailable".
        BillingClient.makeUnavailable();
        AldGameManger.getInstance().productDetails(callback);
        app.settle();
        assertEquals(List.of("error 2 service unavailable"), answers);
    }
}

// Stand-in for Google Play Billing's BillingClient: no store is reached. It connects at once,
// knows only the products a test adds, answers every purchase unpaid (USER_CANCELED) unless a
// test's own call approved the next one, and keeps approved purchases in its own list until they
// are consumed. Listeners are answered on the main thread, as the real client does.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    // The store's state, shared by every client: products on sale, owned purchases, approvals.
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> purchases = new ArrayList<>();
    private static int approvedPurchases;
    private static boolean unavailable;

    /** Test hook: puts an in-app product on sale, e.g. ("gem_1", "US$0.99", "USD"). */
    public static synchronized void addProduct(String sku, String price, String currencyCode) {
        products.put(sku, new SkuDetails(sku, price, currencyCode, SkuType.INAPP));
    }

    /** Test hook: the next launchBillingFlow is paid instead of cancelled. */
    public static synchronized void approveNextPurchase() {
        approvedPurchases++;
    }

    /** Test hook: the store answers every call with SERVICE_UNAVAILABLE until reset. */
    public static synchronized void makeUnavailable() {
        unavailable = true;
    }

    /** Test hook: the purchases owned and not yet consumed. */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(purchases);
    }

    /** Test hook: empties the store (products, purchases, approvals). */
    public static synchronized void reset() {
        products.clear();
        purchases.clear();
        approvedPurchases = 0;
        unavailable = false;
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        BillingResult result = check();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (BillingClient.class) {
                for (String sku : params.skus) {
                    SkuDetails details = products.get(sku);
                    if (details != null && details.type.equals(params.type)) {
                        found.add(details);
                    }
                }
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(result, found));
    }

    /** Shows no screen: the flow ends unpaid unless a test approved this purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launched = check();
        if (launched.getResponseCode() != BillingResponseCode.OK) {
            return launched;
        }
        Purchase purchase = null;
        synchronized (BillingClient.class) {
            if (approvedPurchases > 0) {
                approvedPurchases--;
                purchase = new Purchase(UUID.randomUUID().toString(), params.skuDetails.getSku(),
                        params.obfuscatedProfileId, context.getPackageName());
                purchases.add(purchase);
            }
        }
        final List<Purchase> bought = new ArrayList<>();
        final BillingResult answer;
        if (purchase != null) {
            bought.add(purchase);
            answer = new BillingResult(BillingResponseCode.OK, "");
        } else {
            answer = new BillingResult(BillingResponseCode.USER_CANCELED, "purchase not paid");
        }
        mainHandler.post(() -> purchasesListener.onPurchasesUpdated(answer, bought));
        return launched;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        BillingResult result = check();
        List<Purchase> owned = result.getResponseCode() == BillingResponseCode.OK
                ? getOwnedPurchases() : new ArrayList<>();
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result, owned));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingResult result = check();
        if (result.getResponseCode() == BillingResponseCode.OK) {
            boolean removed = false;
            synchronized (BillingClient.class) {
                for (int i = 0; i < purchases.size() && !removed; i++) {
                    if (purchases.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                        purchases.remove(i);
                        removed = true;
                    }
                }
            }
            if (!removed) {
                result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token");
            }
        }
        final BillingResult answer = result;
        mainHandler.post(() -> listener.onConsumeResponse(answer, params.purchaseToken));
    }

    private BillingResult check() {
        if (unavailable) {
            return new BillingResult(BillingResponseCode.SERVICE_UNAVAILABLE, "service unavailable");
        }
        if (connectionState != ConnectionState.CONNECTED) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing in this stub. In Google Play Billing this call is required, and build()
         * throws IllegalArgumentException when it was skipped.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checks. Google Play Billing's build() throws IllegalArgumentException
         * when no context or no purchases listener was given.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}

// Stand-in for Google Play Billing's ConsumeResponseListener: gets the result and the token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

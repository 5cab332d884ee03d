// Stand-in for Google Play Billing's BillingClientStateListener: told when a connection is made.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

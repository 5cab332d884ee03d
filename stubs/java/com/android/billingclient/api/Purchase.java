// Stand-in for Google Play Billing's Purchase: a paid purchase kept by the stand-in BillingClient.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String purchaseToken;
    private final ArrayList<String> skus = new ArrayList<>();
    private final AccountIdentifiers accountIdentifiers;
    private final String packageName;

    Purchase(String purchaseToken, String sku, String obfuscatedProfileId, String packageName) {
        this.purchaseToken = purchaseToken;
        this.skus.add(sku);
        this.accountIdentifiers = new AccountIdentifiers(obfuscatedProfileId);
        this.packageName = packageName;
    }

    /** 1: purchased (the stand-in keeps no pending purchases). */
    public int getPurchaseState() {
        return 1;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getSkus() {
        return new ArrayList<>(skus);
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The profile id given at launch through BillingFlowParams. */
    public static class AccountIdentifiers {
        private final String obfuscatedProfileId;

        AccountIdentifiers(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
        }

        public String getObfuscatedProfileId() {
            return obfuscatedProfileId;
        }
    }
}

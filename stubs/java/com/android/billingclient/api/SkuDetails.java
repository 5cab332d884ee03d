// Stand-in for Google Play Billing's SkuDetails: one product on sale, as a test added it.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final String priceCurrencyCode;
    final String type;

    SkuDetails(String sku, String price, String priceCurrencyCode, String type) {
        this.sku = sku;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        // This lists the fields, unlike Play Billing, whose toString gives the product's JSON.
        return "SkuDetails{sku=" + sku + ", price=" + price + ", currency=" + priceCurrencyCode
                + ", type=" + type + "}";
    }
}

/*
 * Per-product record delivered in the list to ProductDetailsCallback.onSuccess: a product id plus
 * currency and currency code strings, with plain getters and setters.
 */
package com.cybenia.overseas.sdk.model;

import java.io.Serializable;

public class ProductDetails implements Serializable {


    public String productId;
    public String currency;
    public String currencyCode;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Labels itself SkuDetails, so log lines show that name rather than ProductDetails.
     */
    @Override
    public String toString() {
        return "SkuDetails{" +
                "productId='" + productId + '\'' +
                ", currency='" + currency + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                '}';
    }
}

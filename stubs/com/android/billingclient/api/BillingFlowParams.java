/*
 * Stand-in for the Google Play Billing Library (1.x API), a billing service that no registry
 * serves: only the members that IapHelper calls.
 */
package com.android.billingclient.api;

/** Its own builder; INAPP is the only type here. */
public class BillingFlowParams {
    String sku;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setSku(String sku) {
        this.sku = sku;
        return this;
    }

    public BillingFlowParams setType(String skuType) {
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }
}

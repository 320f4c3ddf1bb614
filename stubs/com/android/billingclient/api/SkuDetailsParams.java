/*
 * Stand-in for the Google Play Billing Library (1.x API), a billing service that no registry
 * serves: only the members that IapHelper calls.
 */
package com.android.billingclient.api;

import java.util.List;

/** Its own builder; INAPP is the only type here. */
public class SkuDetailsParams {
    List<String> skusList;

    public static SkuDetailsParams newBuilder() {
        return new SkuDetailsParams();
    }

    public SkuDetailsParams setSkusList(List<String> skusList) {
        this.skusList = skusList;
        return this;
    }

    public SkuDetailsParams setType(String skuType) {
        return this;
    }

    public SkuDetailsParams build() {
        return this;
    }
}

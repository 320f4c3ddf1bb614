/*
 * Stand-in for the Google Play Billing Library (1.x API), a billing service that no registry
 * serves: only the members that IapHelper calls.
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}

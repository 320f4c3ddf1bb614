/*
 * Stand-in for the Google Play Billing Library (1.x API), a billing service that no registry
 * serves: only the members that IapHelper calls.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}

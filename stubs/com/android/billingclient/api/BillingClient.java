/*
 * Stand-in for the Google Play Billing Library's client (1.x API), a billing service that no
 * registry serves. It answers unpaid: nothing has a price and nothing is paid until a test's own
 * call to setPrice or setPaid. Callbacks come at once, on the caller's thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final Map<String, String> prices = new HashMap<String, String>();
    private static final Set<String> paid = new HashSet<String>();
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

    private PurchasesUpdatedListener listener;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient build() {
        return this;
    }

    /** Tests only: the store's catalog prices the SKU. */
    public static void setPrice(String sku, String price) {
        prices.put(sku, price);
    }

    /** Tests only: a billing flow for the SKU is paid. */
    public static void setPaid(String sku) {
        paid.add(sku);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
        for (String sku : params.skusList) {
            if (prices.containsKey(sku)) {
                skuDetailsList.add(new SkuDetails(prices.get(sku)));
            }
        }
        responseListener.onSkuDetailsResponse(BillingResponse.OK, skuDetailsList);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (paid.contains(params.sku)) {
            Purchase purchase = new Purchase(params.sku);
            owned.put(params.sku, purchase);
            listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        }
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<Purchase>(owned.values()));
    }
}

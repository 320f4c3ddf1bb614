/*
 * Manages in-app purchases through Google Play Billing on behalf of an IIapHelper listener. The
 * constructor starts the billing connection, and the setup and disconnect callbacks keep the
 * inherited allowIap flag current. A purchase records the requested item, shows a dialog and
 * launches the billing flow. Every result then comes back through onPurchasesUpdated, which closes
 * the dialog and either marks each returned SKU as purchased or reports the failure. Price lookups
 * and restores query the client directly, and each one calls the listener once for every result it
 * gets.
 */
package com.branorex.android;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.BillingClient.SkuType;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

/**
 * Purchases through Google Play Billing; WordMagicActivity loads this class by name.
 */
public class IapHelper extends IIapHelper implements PurchasesUpdatedListener, BillingClientStateListener {
    private final BillingClient billingClient;
    /**
     * Holds the item of the latest purchase call. A failure callback carries no purchases, so this
     * is the only way to name the item that failed.
     */
    private String purchasingItemId;

    public IapHelper(Activity activity, Listener listener) {
        super(activity, listener);
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // The outcome arrives in onBillingSetupFinished, and allowIap keeps its earlier value
        // until then.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        // Only OK enables purchases; any other response code disables them.
        allowIap = responseCode == BillingResponse.OK;
    }

    @Override
    public void onBillingServiceDisconnected() {
        allowIap = false;
    }

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
    }

    @Override
    public void getActualPriceString(String itemId, final PriceStringListener priceStringListener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Arrays.asList(itemId)).setType(SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // When the response is not OK or the list is null, the price listener is never
                // called.
                if (responseCode == BillingResponse.OK && skuDetailsList != null) {
                    for (SkuDetails skuDetails : skuDetailsList) {
                        priceStringListener.gotPriceString(skuDetails.getPrice());
                    }
                }
            }
        });
    }

    @Override
    public void purchase(String itemId) {
        purchasingItemId = itemId;
        // The dialog is shown before the launch so that dismissDialog in onPurchasesUpdated can
        // close it. That holds even when the client calls back from inside launchBillingFlow.
        showDialog(itemId);
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(itemId).setType(SkuType.INAPP).build();
        int responseCode = billingClient.launchBillingFlow(activity, params);
        // A launch error is sent down the same path with null purchases, so the dialog closes and
        // the listener gets onPurchaseFailed.
        if (responseCode != BillingResponse.OK) {
            onPurchasesUpdated(responseCode, null);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        dismissDialog();
        // An OK code with a null list is also treated as a failure.
        if (responseCode == BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                setPurchased(purchase.getSku(), true);
                listener.onPurchaseComplete(purchase.getSku());
            }
        } else {
            // Reports the remembered item, so cancelling a purchase of "no_ads" reports "no_ads".
            listener.onPurchaseFailed(purchasingItemId);
        }
    }

    @Override
    public void restorePurchases() {
        // This query runs synchronously and returns its result directly, unlike the price lookup.
        Purchase.PurchasesResult result = billingClient.queryPurchases(SkuType.INAPP);
        // On a non-OK code nothing is flagged and the listener hears nothing.
        if (result.getResponseCode() == BillingResponse.OK) {
            for (Purchase purchase : result.getPurchasesList()) {
                setPurchased(purchase.getSku(), true);
                listener.onPurchaseRestored(purchase.getSku());
            }
        }
    }
}

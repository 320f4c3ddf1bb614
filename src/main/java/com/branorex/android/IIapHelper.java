/*
 * Abstract base for in-app purchase helpers that keeps purchase flags and last-known price strings
 * in the app's default shared preferences and reports changes to a Listener. Subclasses supply the
 * store operations (restore, price lookup, purchase) and record results through setPurchased,
 * which notifies the listener. The activity forwards lifecycle and activity-result calls here.
 * showDialog and dismissDialog share the single dialogDisplayed field.
 */
package com.branorex.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public abstract class IIapHelper {
    public interface PriceStringListener {
        void gotPriceString(String priceString);
    }

    public interface Listener {
        void update();
        void onPurchaseComplete(String purchaseItem);
        void onPurchaseFailed(String purchaseItem);
        void onPurchaseRestored(String purchaseItem);
    }

    private Dialog dialogDisplayed;
    protected Activity activity;
    protected Listener listener;
    /**
     * Starts false in the constructor and stays false unless a subclass sets it.
     */
    protected boolean allowIap;

    protected IIapHelper(Activity activity, Listener listener)
    {
        this.activity = activity;
        this.listener = listener;
        allowIap = false;
    }

    public boolean shouldAllowIap() {
        return allowIap;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    protected void onDestroy() {
    }

    /**
     * The default reports the result as not handled, so the activity passes it on to its own base
     * class.
     */
    protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isPurchased(final String itemId) {
        // Purchase flags use the bare itemId as the key, while prices use a "price_" prefix, so
        // the two kinds of entry never collide in the same preferences file.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        return sharedPreferences.getBoolean(itemId, false);
    }

    public String getPriceString(final String itemId) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // An empty string comes back when no price has been stored yet.
        final String savedPriceString = sharedPreferences.getString("price_" + itemId, "");
        // The subclass may answer later. The callback only writes when the price differs from the
        // cached one, so a new price shows up on the next call rather than this one. For example,
        // the first call returns "", the callback stores "$0.99", and the second call returns
        // "$0.99".
        getActualPriceString(itemId, new PriceStringListener() {
            @Override
            public void gotPriceString(String priceString) {
                if (priceString.equals(savedPriceString)) {
                    Log.i("WordMagic", "Ignoring product unchanged price: " + itemId + " " + priceString);
                } else {
                    Log.i("WordMagic", "Updating product price: " + itemId + " " + priceString);
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("price_" + itemId, priceString).apply();
                }
            }
        });
        return savedPriceString;
    }

    protected void setPurchased(String itemId, boolean isPurchased) {
        // Only a real change is written and reported through listener.update, so setting the same
        // status again causes no refresh.
        if (isPurchased != isPurchased(itemId)) {
            Log.i("WordMagic", "Setting purchased: " + itemId + " " + isPurchased);
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            sharedPreferences.edit().putBoolean(itemId, isPurchased).apply();
            listener.update();
        } else {
            Log.i("WordMagic", "Ignoring product unchanged purchase status: " + itemId + " " + isPurchased);
        }
    }

    protected void showDialog(final String itemId) {
        // Any dialog already showing is closed first, so only one progress dialog is tracked at a
        // time.
        dismissDialog();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The field is assigned later on the UI thread, not when showDialog returns.
                dialogDisplayed = ProgressDialog.show(activity, null, "Loading up your purchase...");
            }
        });
    }

    protected void dismissDialog() {
        if (dialogDisplayed != null) {
            dialogDisplayed.dismiss();
            dialogDisplayed = null;
        }
    }

    public abstract void restorePurchases();
    public abstract void getActualPriceString(String itemId, PriceStringListener priceStringListener);
    public abstract void purchase(String itemId);
}

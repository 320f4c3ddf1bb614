/*
 * Runs IapHelper through WordMagicActivity's static entry points under Robolectric, with a freshly
 * launched activity for each test. Outcomes are checked through purchase flags, the latest dialog
 * and exact log lines counted by WordMagicActivityTest.logged. The billing client used here calls
 * back at once on the caller's thread, so every effect is visible as soon as a call returns.
 */
package com.branorex.android;

import static com.branorex.android.WordMagicActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Each test buys its own SKUs, since the billing stand-in keeps what is paid and owned. */
@RunWith(RobolectricTestRunner.class)
public class IapHelperTest {
    private WordMagicActivity activity;

    /**
     * Builds the exact line trackEvent logs for a custom event whose only attribute is the item.
     * For example, ("purchase_failed", "no_ads") gives "trackEvent:custom name:purchase_failed
     * stringAttributes:{itemId=no_ads} valueAttributes:{}".
     */
    private static String event(String name, String itemId) {
        return "trackEvent:custom name:" + name + " stringAttributes:{itemId=" + itemId + "} valueAttributes:{}";
    }

    @Before
    public void setUp() {
        activity = WordMagicActivityTest.launch();
    }

    @Test
    public void iapIsAllowedOnceBillingIsSetUp() {
        // The billing client reports OK from startConnection, so setup has finished by the time
        // launch returns.
        assertTrue(WordMagicActivity.allowIap());
    }

    @Test
    public void priceShowsOnALaterCallAndIsWrittenOnlyWhenChanged() {
        BillingClient.setPrice("hint_pack", "$0.99");
        // The first call returns an empty string and the price appears only on the second call.
        // The log check then requires that the second lookup, finding the same "$0.99", is logged
        // as unchanged exactly once.
        assertEquals("", WordMagicActivity.getPriceString("hint_pack"));
        assertEquals("$0.99", WordMagicActivity.getPriceString("hint_pack"));
        assertEquals(1, logged("Ignoring product unchanged price: hint_pack $0.99"));
    }

    @Test
    public void unpaidPurchaseFails() {
        WordMagicActivity.purchaseIap("no_ads");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The purchase dialog is a ProgressDialog, and it is already dismissed because the unpaid
        // flow has called back with USER_CANCELED.
        assertTrue(dialog instanceof ProgressDialog);
        assertFalse(dialog.isShowing());
        assertFalse(WordMagicActivity.isIapPurchased("no_ads"));
        assertEquals(1, logged(event("purchase_started", "no_ads")));
        assertEquals(1, logged(event("purchase_failed", "no_ads")));
    }

    @Test
    public void paidPurchaseSetsTheFlagAndRefreshesOnce() {
        BillingClient.setPaid("all_levels");
        WordMagicActivity.purchaseIap("all_levels");
        assertTrue(WordMagicActivity.isIapPurchased("all_levels"));
        assertEquals(1, logged(event("purchase_complete", "all_levels")));
        // Buying an owned SKU again must not refresh the layers a second time, so the refresh line
        // is counted once across both purchases.
        WordMagicActivity.purchaseIap("all_levels");
        assertEquals(1, logged("Refreshing cocos2d layers"));
    }

    @Test
    public void restoreSetsTheFlagsOfOwnedPurchases() {
        WordMagicActivity.iapRestore();
        assertFalse(WordMagicActivity.isIapPurchased("word_pack"));
        assertEquals(0, logged(event("purchase_restored", "word_pack")));

        BillingClient.setPaid("word_pack");
        WordMagicActivity.purchaseIap("word_pack");
        // Clearing the default preferences erases the flag the purchase wrote, so the true value
        // checked next can only come from the restore.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        WordMagicActivity.iapRestore();
        assertTrue(WordMagicActivity.isIapPurchased("word_pack"));
        assertEquals(1, logged(event("purchase_restored", "word_pack")));
    }

    @Test
    public void purchaseWithoutIapHelperIsOnlyTracked() {
        // With the helper field set to null, purchaseIap must neither throw nor skip the
        // purchase_started event.
        ReflectionHelpers.setField(activity, "iapHelper", null);
        WordMagicActivity.purchaseIap("no_ads");
        assertEquals(1, logged(event("purchase_started", "no_ads")));
    }
}

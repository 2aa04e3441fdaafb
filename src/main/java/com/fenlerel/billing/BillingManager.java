/*
 * Reads the premium prices from the Play Store once, keeps them in one shared instance, and starts
 * and answers the store's purchase screen. initialize must run first, because the static getters
 * and startPurchase read instance without a null check; isInitialized tells whether it has run.
 * handleActivityResult calls whichever listener was set last, by initialize or by startPurchase.
 */
package com.fenlerel.billing;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayStore;

import java.util.HashMap;

/** Prices and purchases of the premium product through Google Play. */
public class BillingManager
{
    public interface BillingListener
    {
        void onPurchaseSucceeded();

        void refreshBuyButton();
    }

    public static final String PRODUCT_ID = "premium";
    public static final String ORIGINAL_PRODUCT_ID = "premium_original";
    /**
     * Tags the purchase screen's result so handleActivityResult can tell it apart from other
     * activity results.
     */
    private static final int REQUEST_CODE = 4001;
    private static BillingManager instance;
    private BillingListener listener;
    private String price;
    private HashMap<String, String> originalPrices;

    public static void initialize(Activity activity, BillingListener listener)
    {
        BillingManager manager = new BillingManager();
        manager.listener = listener;
        manager.price = PlayStore.instance.getPrice(PRODUCT_ID);
        String originalPrice = PlayStore.instance.getPrice(ORIGINAL_PRODUCT_ID);
        // With no original price, originalPrices stays null, so callers see null rather than an
        // empty map.
        if (originalPrice != null)
        {
            manager.originalPrices = new HashMap<String, String>();
            manager.originalPrices.put(ORIGINAL_PRODUCT_ID, originalPrice);
        }
        // Assigned only after the prices are filled, so isInitialized turns true with them already
        // set, ready for refreshBuyButton.
        instance = manager;
        listener.refreshBuyButton();
    }

    public static boolean isInitialized()
    {
        return instance != null;
    }

    public static BillingManager getInstance()
    {
        return instance;
    }

    /** The premium product's price text, null until the store has given it. */
    public static String getPrice()
    {
        return instance.price;
    }

    /** Product key to price text, null until the store has given them. */
    public static HashMap<String, String> getOriginalPrices()
    {
        return instance.originalPrices;
    }

    /** Starts the store's purchase screen; throws IllegalStateException with the store's message when it refuses. */
    public static void startPurchase(Activity activity, boolean subscription, BillingListener listener)
    {
        instance.listener = listener;
        Intent buyIntent = PlayStore.instance.getBuyIntent(activity, PRODUCT_ID, subscription ? "subs" : "inapp");
        activity.startActivityForResult(buyIntent, REQUEST_CODE);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_CODE)
        {
            return false;
        }

        // Only RESULT_OK with an INAPP_PURCHASE_DATA extra counts as paid. A cancelled or empty
        // result still returns true, since the request code was this class's own.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("INAPP_PURCHASE_DATA"))
        {
            this.listener.onPurchaseSucceeded();
        }
        return true;
    }
}

/*
 * Reads viewer settings from the app's default preferences; each getInstance call builds a new
 * wrapper.
 */
package com.fenlerel.msdict.viewer.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlerel.billing.BillingManager;
import com.fenlerel.msdict.viewer.MSDictApp;

public class ViewerSettings
{
    private final SharedPreferences preferences;

    private ViewerSettings(Context context)
    {
        this.preferences = MSDictApp.getPreferences(context);
    }

    public static ViewerSettings getInstance(Context context)
    {
        return new ViewerSettings(context);
    }

    /** The product whose price is struck through as the original one. */
    public String getPriceKey()
    {
        // With no saved "price_key", falls back to the original premium product, the same key
        // BillingManager stores original prices under.
        return this.preferences.getString("price_key", BillingManager.ORIGINAL_PRODUCT_ID);
    }
}

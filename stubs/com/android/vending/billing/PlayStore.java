package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Play's billing service, which is not served here. Prices come from the JVM system
 * properties "billing.price.PRODUCT" (no setting, no price); every purchase is refused as unpaid.
 */
public class PlayStore
{
    public static PlayStore instance = new PlayStore();

    public String getPrice(String productId)
    {
        return System.getProperty("billing.price." + productId);
    }

    /** The store's purchase screen for the product; throws IllegalStateException with the store's message when it refuses. */
    public Intent getBuyIntent(Context context, String productId, String type)
    {
        throw new IllegalStateException("Google Play: " + productId + " is not paid for");
    }
}

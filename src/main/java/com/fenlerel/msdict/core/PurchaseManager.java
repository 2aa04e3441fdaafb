/*
 * Stores the purchase's transaction id and type in the app's default preferences. getInstance
 * returns null until refresh has run; MSDictApp.onCreate calls refresh at app start.
 */
package com.fenlerel.msdict.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The purchase state, kept in the app's preferences. */
public class PurchaseManager
{
    private static PurchaseManager instance;
    private final SharedPreferences preferences;

    private PurchaseManager(SharedPreferences preferences)
    {
        this.preferences = preferences;
    }

    public static PurchaseManager getInstance()
    {
        return instance;
    }

    public static void refresh(Context context)
    {
        instance = new PurchaseManager(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public void setTransactionId(String transactionId)
    {
        // commit writes before returning, so the value is saved once the call ends.
        this.preferences.edit().putString("transactionId", transactionId).commit();
    }

    public void setPurchaseType(String purchaseType)
    {
        this.preferences.edit().putString("purchaseType", purchaseType).commit();
    }
}

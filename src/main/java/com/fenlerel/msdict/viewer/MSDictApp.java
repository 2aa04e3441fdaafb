/*
 * At app start, loads the saved premium flag into a static field and sets up PurchaseManager from
 * the default preferences.
 */
package com.fenlerel.msdict.viewer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlerel.msdict.core.PurchaseManager;

public class MSDictApp extends Application
{
    public static boolean premium;

    public static SharedPreferences getPreferences(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // A missing "isPremium" key reads as false, so a fresh install starts without premium.
        premium = getPreferences(this).getBoolean("isPremium", false);
        PurchaseManager.refresh(this);
    }
}

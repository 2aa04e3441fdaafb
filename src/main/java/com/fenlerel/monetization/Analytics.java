/*
 * Sends a named event with no parameters to Firebase Analytics.
 */
package com.fenlerel.monetization;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics
{
    public static void logEvent(Context context, String event)
    {
        FirebaseAnalytics.getInstance(context).logEvent(event, null);
    }
}

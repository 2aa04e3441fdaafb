/*
 * Builds the list of payment options, shows them in a dialog, and hands the tapped option's key to
 * the hosting BulkNotificationActivity. The options travel in the fragment arguments, so a
 * recreated fragment still has them.
 */
package com.fenlerel.msdict.viewer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.fenlerel.msdict.viewer.R;
import com.fenlerel.msdict.viewer.BulkNotificationActivity;
import com.fenlerel.msdict.viewer.PayWithCardWebActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;

/** Lets the user choose how to pay. */
public class ChooserDialogs extends DialogFragment
{
    public static final String TAG = "ChooserDialogs";

    /** "google", and "card" when remote config names a card payment page. */
    public static ArrayList<String> getBuyOptions()
    {
        ArrayList<String> options = new ArrayList<String>();
        options.add("google");
        // An unset or empty card URL drops "card", leaving only "google".
        if (!TextUtils.isEmpty(FirebaseRemoteConfig.getInstance().getString(PayWithCardWebActivity.URL_KEY)))
        {
            options.add("card");
        }
        return options;
    }

    public static ChooserDialogs newInstance(ArrayList<String> options)
    {
        Bundle args = new Bundle();
        args.putStringArrayList("options", options);
        ChooserDialogs dialog = new ChooserDialogs();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Declared final so the click listener can read it; the listener's which is an index into
        // this same list.
        final ArrayList<String> options = this.getArguments().getStringArrayList("options");
        String[] names = new String[options.size()];
        // Any key other than "card" gets the Google label, so labels match options index for
        // index. For example, ["google", "card"] shows the Google label and then the card label.
        for (int i = 0; i < names.length; i++)
        {
            names[i] = this.getString("card".equals(options.get(i)) ? R.string.buy_option_card : R.string.buy_option_google);
        }

        return new AlertDialog.Builder(this.getActivity())
                .setItems(names, new DialogInterface.OnClickListener()
                {
                    // The host activity must be a BulkNotificationActivity, otherwise the cast
                    // throws ClassCastException on a tap.
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        ((BulkNotificationActivity) ChooserDialogs.this.getActivity()).handleBuyOption(options.get(which));
                    }
                })
                .create();
    }
}

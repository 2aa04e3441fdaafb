/*
 * Builds the offer screen from an intent whose extras come from JVM system properties. It then
 * prints the loaded URL or HTML, the toolbar title, whether the progress bar shows, the buy button
 * text and the error text. It asserts nothing.
 */
package com.fenlerel.msdict.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** The start: sends the bulk notification's intent to the offer screen and prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class OfferScreen
{
    @Test
    public void start()
    {
        // Boolean.getBoolean is true only when the property equals "true", ignoring case. An unset
        // html_to_load gives a null extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BulkNotificationActivity.class)
                .putExtra("show_progress_bar", Boolean.getBoolean("show_progress_bar"))
                .putExtra("show_error_on_warning", Boolean.getBoolean("show_error_on_warning"))
                .putExtra("html_to_load", System.getProperty("html_to_load"));
        BulkNotificationActivity activity = Robolectric.buildActivity(BulkNotificationActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.webView));

        System.out.println("Page URL loaded: " + web.getLastLoadedUrl());
        // getLastLoadData is null when no HTML was loaded, so this prints null instead of
        // throwing.
        System.out.println("Page HTML loaded: " + (web.getLastLoadData() == null ? null : web.getLastLoadData().data));
        System.out.println("Toolbar title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // isShown is true only when the bar and every parent are visible.
        System.out.println("Progress bar shown: " + activity.findViewById(R.id.webview_progress_bar).isShown());
        System.out.println("Buy button: " + ((TextView) activity.findViewById(R.id.buttonBuy)).getText());
        System.out.println("Error text: " + ((TextView) activity.findViewById(R.id.webview_error_text)).getText());
    }
}

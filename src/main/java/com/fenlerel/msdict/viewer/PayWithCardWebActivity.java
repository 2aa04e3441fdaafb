/*
 * Runs the card page in a WebView and checks the URL of each page that starts. A transactionId
 * ends the screen with RESULT_OK, code 0 and a PurchaseData extra. An error ends it with RESULT_OK
 * and only code 6. Any other page leaves it open.
 */
package com.fenlerel.msdict.viewer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.Serializable;

/**
 * Shows the card payment page that remote config names under URL_KEY. The page ends by loading a return URL:
 * with a "transactionId" query parameter the payment is made, with an "error" one it failed.
 */
public class PayWithCardWebActivity extends Activity
{
    public static final String URL_KEY = "card_payment_url";

    /**
     * Serializable so it can travel in the result intent as the INAPP_PURCHASE_DATA extra.
     */
    public static class PurchaseData implements Serializable
    {
        public String transactionId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                PayWithCardWebActivity.this.onPageStarted(Uri.parse(url));
            }
        });
        this.setContentView(webView);
        webView.loadUrl(FirebaseRemoteConfig.getInstance().getString(URL_KEY));
    }

    private void onPageStarted(Uri uri)
    {
        // getQueryParameter throws on opaque URIs such as mailto:, so those pages are skipped.
        if (!uri.isHierarchical())
        {
            return;
        }

        PurchaseData purchaseData = new PurchaseData();
        purchaseData.transactionId = uri.getQueryParameter("transactionId");
        // transactionId is checked first, so "?transactionId=T1&error=x" counts as paid with code
        // 0.
        if (purchaseData.transactionId != null)
        {
            this.setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchaseData));
            this.finish();
        }
        else if (uri.getQueryParameter("error") != null)
        {
            this.setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
            this.finish();
        }
    }
}

/*
 * Displays a page in a WebView with a transparent toolbar and a premium buy button, then sends the
 * user on to MainActivity. The page URL comes from a Firebase Remote Config key, or, when that is
 * empty, the page is HTML passed in the intent. WebView client callbacks feed onPageLoaded and
 * onNetworkError, which share the error text, progress bar, pendingUrl and themeColorsApplied
 * state to decide what the user sees. Buy clicks lead to either a Google Play purchase or a card
 * payment, and results arrive through onActivityResult or the BillingListener callbacks. Success
 * stores the premium flag; back, toolbar taps and completed purchases all open MainActivity and
 * finish this screen.
 */
package com.fenlerel.msdict.viewer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.fenlerel.billing.BillingManager;
import com.fenlerel.monetization.Analytics;
import com.fenlerel.msdict.core.NetworkUtils;
import com.fenlerel.msdict.core.PurchaseManager;
import com.fenlerel.msdict.util.DensityUtils;
import com.fenlerel.msdict.viewer.dialogs.ChooserDialogs;
import com.fenlerel.msdict.viewer.settings.ViewerSettings;
import com.fenlerel.msdict.viewer.styles.ButtonStyles;
import com.fenlerel.web.content.ContentLoader;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for the buy button, the billing listener that refreshes the button or
 * reports success, and the content-load listener passed to ContentLoader.
 */
public class BulkNotificationActivity extends BaseActivity implements View.OnClickListener, BillingManager.BillingListener, ContentLoader.ContentLoadListener
{
    private WebView webView;
    protected ProgressBar progressBar;
    protected TextView errorText;
    private String startUrl;
    /**
     * URL that last failed while offline; onPageLoaded compares it with the finished URL so the
     * offline message stays up for that page, then clears it.
     */
    protected String pendingUrl;
    protected boolean showErrorOnWarning;
    /**
     * Set once a page reports a "#colors" fragment; after that onNetworkError ignores every error
     * for the rest of this activity's life.
     */
    private boolean themeColorsApplied;
    private Toolbar toolbar;
    private Button buyButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Single-pane layouts are locked to portrait, while multi-pane layouts keep free rotation.
        if (!this.isMultiPaneLayout())
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        this.setContentView(R.layout.bulk_notification_activity);

        this.toolbar = this.findViewById(R.id.toolbar);

        this.webView = this.findViewById(R.id.webView);
        this.progressBar = this.findViewById(R.id.webview_progress_bar);
        this.errorText = this.findViewById(R.id.webview_error_text);
        this.buyButton = this.findViewById(R.id.buttonBuy);

        // The WebView must be configured before any load starts, because loadInitialContent may
        // load HTML right away.
        this.setupWebView();
        this.errorText.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view)
            {
                 reloadPage();
            }
        });
        this.showErrorOnWarning = getIntent().getBooleanExtra("show_error_on_warning", false);

        // Billing setup and the first load happen only on a fresh start; after recreation the
        // WebView's own saved history and page are restored instead, and onResume refreshes the
        // buy button once billing is initialized.
        if (savedInstanceState == null)
        {
            BillingManager.initialize(this,this);
            this.loadInitialContent();
        }
        else
        {
            this.webView.restoreState(savedInstanceState);
        }

        // Read after loadInitialContent, but only used later by reloadPage, which runs from a tap
        // on the error text or from onResume, both after onCreate returns.
        this.startUrl = this.getTargetScreen();
        this.setupToolbar();
    }

    private void applyNavigationBarColor(int navBarColor)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            if (window != null)
            {
                window.setNavigationBarColor(navBarColor);
            }
        }
    }

    private void setupToolbar()
    {
        // Fixes the toolbar at 56dp converted to pixels, as both minimum and layout height, so it
        // keeps that height whatever the content.
        int h = (int)  DensityUtils.dpToPx(56.0f);
        this.toolbar.setMinimumHeight(h);
        ViewGroup.LayoutParams lp = this.toolbar.getLayoutParams();
        lp.height = h;
        this.toolbar.requestLayout();

        this.toolbar.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) this.webView.getLayoutParams();
        // An anchor of 0 clears the BELOW rule, so the WebView is no longer placed under the
        // toolbar and runs beneath the transparent toolbar.
        rlp.addRule(RelativeLayout.BELOW, 0);

        // Tapping the toolbar acts as back, which here always leaves for MainActivity.
        this.toolbar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            try{
                // Bar colors are set only in multi-pane layouts; any exception from resources or
                // the window is swallowed so toolbar setup still completes.
                if (isMultiPaneLayout())
                {
                    applyStatusBarColor(this.getResources().getColor(R.color.color_grey_18));
                    applyNavigationBarColor(this.getResources().getColor(android.R.color.black));
                }
            }
            catch (Exception e)
            {}
        }

    }

    private void setupWebView()
    {
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Pinch zoom is on, while the on-screen +/- buttons stay hidden.
        if(shouldEnableZoom())
        {
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        }

        this.webView.setWebViewClient(new BulkWebViewClient());
        // Wide viewport plus overview mode zooms out so the page's layout width fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // TEXT_AUTOSIZING exists only from KitKat, so older devices fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }
        else
        {
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // Shows the spinner before the first load if the intent asked for it; onPageLoaded or
        // onNetworkError hide it again.
        if (this.shouldShowProgressBar())
        {
            this.showProgressBar();
        }
    }

    /**
     * Hook for subclasses; returning false leaves the WebView's default zoom settings untouched.
     */
    protected boolean shouldEnableZoom()
    {
        return true;
    }

    /**
     * Prefers the remote-config URL; only when that is null or empty does it load the intent's
     * "html_to_load" string, and with neither the WebView stays empty.
     */
    protected void loadInitialContent()
    {
        String urlToLoad = this.getTargetScreen();
        if (!TextUtils.isEmpty(urlToLoad))
        {
            // The activity passes itself as the ContentLoadListener, so the result comes back
            // through a listener callback rather than a direct WebView load.
            ContentLoader.load(urlToLoad, this);
        }
        else
        {
            String htmlToLoad = this.getIntent().getStringExtra("html_to_load");
            if (!TextUtils.isEmpty(htmlToLoad))
            {
                this.webView.loadData(htmlToLoad, "text/html", "UTF-8");
            }
        }
    }

    @Override
    protected void onResume()
    {
        this.webView.onResume();
        // A visible error text means the last load failed while offline, so returning to the
        // screen retries it automatically.
        if (this.errorText.getVisibility() == View.VISIBLE)
        {
            this.reloadPage();
        }

        // The button is only filled in once billing is ready; before that refreshBuyButton does it
        // when the billing manager calls back.
        if (BillingManager.isInitialized())
        {
            updateBuyButton();
        }

        super.onResume();
    }

    /**
     * Always reloads the remote-config start URL, not the failed pendingUrl.
     */
    protected void reloadPage()
    {
        this.errorText.setVisibility(View.GONE);
        this.showProgressBar();
        this.webView.loadUrl(this.startUrl);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        this.webView.onPause();
    }

    @Override
    public void onDestroy()
    {
        // The WebView is destroyed and nulled before super so later callbacks such as loadUrl and
        // clearWebView see null and do nothing.
        if (this.webView != null)
        {
            this.webView.destroy();
            this.webView = null;
        }

        super.onDestroy();
    }

    /**
     * Blanks the page after an offline error; onPageLoaded skips "about:blank", so this load
     * neither hides the error text nor clears pendingUrl.
     */
    private void clearWebView()
    {
        if (this.webView != null)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                this.webView.clearView();
            }
            else
            {
              // clearView is only used below API 18; newer versions load a blank page instead.
              this.webView.loadUrl("about:blank");
            }
        }
    }

    /**
     * Reads "show_progress_bar" from the intent, defaulting to false, so without the extra no
     * spinner is ever shown.
     */
    protected boolean shouldShowProgressBar()
    {
        Intent intent = this.getIntent();
        return intent.getBooleanExtra("show_progress_bar", false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Pairs with restoreState in onCreate so the WebView history survives recreation.
        this.webView.saveState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	super.onActivityResult(requestCode, resultCode, data);
    	
        // Request code 4101 carries a card payment result; every other code is offered to the
        // billing manager.
        if (requestCode == 4101)
        {
            this.handlePurchaseResult(resultCode, data);
        }
        else
        {
            try
            {
                // The billing manager returns true when it consumed the result; any outcome except
                // cancel then leaves for MainActivity, and exceptions are swallowed so an unknown
                // result cannot crash the screen.
                if (BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data))
                {
                    if (resultCode != Activity.RESULT_CANCELED)
                    {
                        this.openMainActivityDefault();
                    }
                }
            }
            catch (Exception e)
            {            }
        }
	}

    /**
     * Back never returns to the previous screen: it always opens MainActivity and finishes this
     * one.
     */
    @Override
    public void onBackPressed()
    {
        this.openMainActivityDefault();
    }

    @Override
    public void onClick(View v)
    {
        if (v == this.buyButton)
        {
            this.onBuyClicked();
        }
    }

    /**
     * Styles and shows the button and sets its text from billing prices; with a price but no
     * original-price map the text is left as it was.
     */
    private void updateBuyButton()
    {
        if (this.buyButton != null)
        {
            this.buyButton.setOnClickListener(this);
            this.buyButton.setBackground(ButtonStyles.getButtonBackground(this));
            this.buyButton.setVisibility(View.VISIBLE);

            String defaultText = this.getString(R.string.label_go_premium);
            String price = BillingManager.getPrice();
            if (price != null)
            {
                ViewerSettings settings = ViewerSettings.getInstance(this);
                HashMap<String, String> originalPrices = BillingManager.getOriginalPrices();
                if (originalPrices != null)
                {
                    String originalPrice = originalPrices.get(settings.getPriceKey());
                    // Shows the original price, two non-breaking spaces, then the current price in
                    // bold yellow; for original "9.99" and price "4.99" the button reads "9.99
                    // 4.99".
                    String priceTxt = originalPrice + "&nbsp;&nbsp;<b><font color=\"#fee92c\">" + price + "</font></b>";
                    Spanned html = Html.fromHtml(priceTxt);

                    this.buyButton.setText(html, TextView.BufferType.SPANNABLE);
                    Spannable buttonText = (Spannable) this.buyButton.getText();
                    // Strikes through only the original price, from index 0 to its length; with
                    // "9.99" that covers characters 0 to 4, leaving the spaces and new price
                    // unstruck.
                    buttonText.setSpan(new StrikethroughSpan(), 0, originalPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            else
            {
                // Without a price from billing the button falls back to the plain "go premium"
                // label.
                this.buyButton.setText(defaultText);
            }
        }
    }

    /**
     * An IllegalStateException from the purchase start is shown to the user as a long toast
     * instead of crashing.
     */
    private void startGooglePurchase()
    {
        try
        {
            BillingManager.startPurchase(this, false, this);
        }
        catch(IllegalStateException ex)
        {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Exactly one option skips the chooser and starts it directly; zero or several options open
     * the chooser dialog.
     */
    private void onBuyClicked()
    {
        ArrayList<String> buyOptions = ChooserDialogs.getBuyOptions();
        if (buyOptions.size() == 1)
        {
            this.handleBuyOption(buyOptions.get(0));
        }
        else
        {
            this.showChooser(buyOptions);
        }
    }

    /**
     * Only "google" and "card" start a payment; null or any other string does nothing.
     */
    public void handleBuyOption(String option)
    {
        if (option != null)
        {
            switch (option)
            {
                case "google":
                    this.startGooglePurchase();
                    break;
                case "card":
                    this.startCardPayment();
                    break;
            }
        }
    }

    private void openMainActivityDefault()
    {
        this.openMainActivity(null);
    }

    /**
     * Only RESULT_OK is examined; cancelled or other result codes are ignored without a message.
     */
    private void handlePurchaseResult(int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK)
        {
            if (data != null)
            {
                // A missing RESPONSE_CODE reads as -1 and matches no case, so nothing happens;
                // only 0 (success) and 6 (billing error) are handled.
                int responseCode = data.getIntExtra("RESPONSE_CODE", -1);
                switch (responseCode)
                {
                    case 0:
                        if (data.hasExtra("INAPP_PURCHASE_DATA"))
                        {
                            Serializable serializable = data.getSerializableExtra("INAPP_PURCHASE_DATA");

                            // A success counts only if the extra is a PurchaseData with a
                            // non-empty transactionId; anything else shows an error with the
                            // matching reason.
                            if (serializable != null && serializable instanceof PayWithCardWebActivity.PurchaseData)
                            {
                                PayWithCardWebActivity.PurchaseData purchaseData = (PayWithCardWebActivity.PurchaseData) serializable;
                                if (!TextUtils.isEmpty(purchaseData.transactionId))
                                {
                                    PurchaseManager.getInstance().setTransactionId(purchaseData.transactionId);
                                    this.onPurchaseSucceeded();
                                }
                                else
                                {
                                    this.showPurchaseError("No TransactionId");
                                }
                            }
                            else
                            {
                                this.showPurchaseError("Cannot Case Serializable");
                            }
                        }
                        else
                        {
                            this.showPurchaseError("No Purchase Data");
                        }
                        break;

                    case 6:
                        this.showPurchaseError("Billing Error");
                        break;
                }
            }
            else
            {
                this.showPurchaseError("No Response Data");
            }
        }
    }

    /**
     * Called both from card results and by the billing manager; it marks the user premium
     * everywhere and then leaves for MainActivity.
     */
    @Override
    public void onPurchaseSucceeded()
    {
        // commit writes synchronously, so the flag is stored before this activity finishes.
        MSDictApp.getPreferences(this.getApplicationContext())
                .edit()
                .putBoolean("isPremium", true)
                .commit();

        MSDictApp.premium = true;
        PurchaseManager.refresh(this);
        PurchaseManager.getInstance().setPurchaseType("inapp");
        this.openMainActivityDefault();
    }

    /**
     * Builds the message from the localized error text plus the reason and logs it as an analytics
     * event before showing it.
     */
    private void showPurchaseError(String reason)
    {
        final String message = this.getString(R.string.alipay_payment_error_msg) + ": " + reason;
        // Event names swap spaces and colons for underscores, so "Error: Billing Error" is logged
        // as "Error__Billing_Error".
        Analytics.logEvent(this, message.replace(" ", "_").replace(":", "_"));

        // Posted to the UI thread so the dialog can be shown even when billing calls back from
        // another thread; it can only be closed with OK.
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                new AlertDialog.Builder(BulkNotificationActivity.this)
                        .setMessage(message)
                        .setPositiveButton(R.string.btn_ok, null)
                        .setCancelable(false)
                        .show();
            }
        });
    }

    /**
     * BillingListener callback, used when billing becomes ready after onCreate or prices change.
     */
    @Override
    public void refreshBuyButton()
    {
        updateBuyButton();
    }

    /**
     * Forwards WebView events to the activity's handlers, letting the activity decide on
     * visibility, errors and colors.
     */
    private class BulkWebViewClient extends WebViewClient
    {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            BulkNotificationActivity.this.onPageLoaded(url);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            BulkNotificationActivity.this.onPageLoadStart();
            BulkNotificationActivity.this.hideErrorText(url);

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            BulkNotificationActivity.this.onNetworkError(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, "SSL error", error.getUrl());

            // After reporting, super keeps the default WebViewClient handling, which cancels the
            // load rather than proceeding past the SSL error.
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            // Defaults of -1 and null are passed on when the response or request cannot be read,
            // so onNetworkError always gets called.
            int errorCode = -1;
            String description = null;
            String failingUrl = null;
            if(errorResponse != null)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    errorCode = errorResponse.getStatusCode();
                    description = errorResponse.getReasonPhrase();
                }
            }

            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    failingUrl = request.getUrl().toString();
                }
            }
            catch (Exception e) {}

            BulkNotificationActivity.this.onNetworkError(errorCode, description, failingUrl);

            super.onReceivedHttpError(view, request, errorResponse);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            String url = null;
            if (request != null && request.getUrl() != null)
            {
                url = request.getUrl().toString();
            }

            // A null error is reported as code -1 with no description, keeping the handler call
            // safe.
            BulkNotificationActivity.this.onNetworkError(
                    error == null ? -1 : error.getErrorCode(),
                    error == null ? null : error.getDescription().toString(), url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            boolean open = BulkNotificationActivity.this.showWebViewOnLoad(view, request.getUrl().toString());
            // When showWebViewOnLoad returns true the load is treated as handled; otherwise the
            // default decision applies and the WebView loads the URL itself.
            return !open ? super.shouldOverrideUrlLoading(view, request) : open;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            boolean open = BulkNotificationActivity.this.showWebViewOnLoad(view, url);
            return !open ? super.shouldOverrideUrlLoading(view, url) : open;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            BulkNotificationActivity.this.onNetworkError(errorCode, description, failingUrl);
        }
    }



    /**
     * Reports errors only while offline and before any colors fragment was seen; when connected,
     * HTTP and SSL errors leave the page as it is.
     */
    public void onNetworkError(int errorCode, String description, String failingUrl)
    {
        if (this.themeColorsApplied)
        {
            return;
        }

        // only a missing connection is reported to the user
        if (NetworkUtils.isNetworkAvailable(this))
        {
            return;
        }

        // Any failure while offline shows the same "network unavailable" title, regardless of
        // error code or description.
        String errorMsg = this.getResources().getString(R.string.msg_network_unavailable_title);

        if (this.errorText != null)
        {
            this.errorText.setText(errorMsg);
            this.errorText.setVisibility(View.VISIBLE);
        }

        if (this.progressBar != null)
        {
            this.progressBar.setVisibility(View.GONE);
        }

        // Remembers the failed URL so onPageLoaded keeps the message when that same URL reports
        // finished, then blanks the WebView.
        this.pendingUrl = failingUrl;
        this.clearWebView();
    }

    public void onPageLoadStart()
    {
    }

    public void onPageLoaded(String url)
    {
        // Ignores the blank page from clearWebView and callbacks arriving while the activity is
        // closing.
        if (this.isFinishing() || "about:blank".equals(url))
        {
            return;
        }

        // While offline the error state set by onNetworkError is left in place, including the
        // progress bar state.
        if (!NetworkUtils.isNetworkAvailable(this))
        {
            return;
        }

        if(this.progressBar != null)
        {
            this.hideProgressBar();
        }

        // The error text is hidden unless the page that just finished is the one that failed
        // offline.
        if (this.pendingUrl == null || !this.pendingUrl.equals(url))
        {
            if (this.errorText != null)
            {
                this.errorText.setVisibility(View.GONE);
            }
        }

        // Cleared after every finished page, so a failure is matched only against the next finish.
        this.pendingUrl = null;

        Uri uri;
        URL validUrl;
        try
        {
            // A URL that java.net.URL cannot parse ends processing quietly.
            validUrl = new URL(url);
        }
        catch (Throwable t)
        {
            return;
        }

         String ref = validUrl.getRef();

        try
        {
            // A null fragment throws here and is caught, ending quietly; the "//" prefix makes Uri
            // parse the fragment as host and query, so
            // "#colors?statusBar=1e88e5&toolbarTextColor=ffffff" gives host "colors" and both
            // parameters.
            uri = Uri.parse(ref.startsWith("//") ? ref : "//" + ref);
        }
        catch (Throwable t)
        {
            return;
        }

        String host = uri.getHost();

        // a "#colors?statusBar=..&toolbarTextColor=.." fragment sets the bar colors
        if ("colors".equals(host))
        {
            // Setting this flag first stops later network errors from replacing the recolored page
            // with the offline message.
            this.themeColorsApplied = true;
            this.applyToolbarColors(uri.getQueryParameter("statusBar"), uri.getQueryParameter("toolbarTextColor"));
        }
    }

    /**
     * Makes the WebView visible on every navigation and returns false so the WebView keeps loading
     * the URL itself.
     */
    public boolean showWebViewOnLoad(WebView view, String url)
    {
        this.webView.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Shows the spinner only when the intent enabled it and it is not already visible; returns
     * whether anything changed.
     */
    private boolean showProgressBar()
    {
        if (this.shouldShowProgressBar() && this.progressBar != null && this.progressBar.getVisibility() != View.VISIBLE)
        {
            this.progressBar.setVisibility(View.VISIBLE);
            return true;
        }

        return false;
    }

    /**
     * Hides the spinner if it is not already gone, returning whether the visibility changed.
     */
    private boolean hideProgressBar()
    {
        if (this.progressBar != null && this.progressBar.getVisibility() != View.GONE)
        {
            this.progressBar.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    public void hideErrorText(String url) {
        if (errorText != null)
        {
            errorText.setVisibility(View.GONE);
        }
    }

    /**
     * The Handler is tied to the calling thread's looper, so the dialog transaction runs after the
     * current click finishes instead of inside it.
     */
    public void showChooser(final ArrayList<String> options)
    {
        Handler handler = new Handler();
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                FragmentManager fm = BulkNotificationActivity.this.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(ChooserDialogs.newInstance(options), ChooserDialogs.TAG);
                // Allowing state loss avoids an exception if the post runs after
                // onSaveInstanceState.
                ft.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Each value is optional hex; an empty, unparsable or overflowing string leaves that color
     * unchanged.
     */
    private void applyToolbarColors(String statusBarHexa, String toolbarTextHexa)
    {
        if (!TextUtils.isEmpty(statusBarHexa))
        {
            long color = -1;
            try
            {
                // Parsing fails for non-hex text or values beyond a signed long, leaving -1; an
                // explicit "-1" is also treated as failure.
                color = Long.parseLong(statusBarHexa, 16);
            }
            catch (Exception e) { }

            if (color != -1)
            {
                // Keeps the low 24 bits and forces full opacity: "1e88e5" becomes 0xff1e88e5, and
                // "80ff0000" loses its alpha to become 0xffff0000.
                this.applyStatusBarColor((int) color & 0xffffff | 0xff000000);
            }
        }

        if (!TextUtils.isEmpty(toolbarTextHexa))
        {
            long color = -1;
            try
            {
                color = Long.parseLong(toolbarTextHexa, 16);

            }
            catch (Exception e) { }

            if (color != -1)
            {
                this.applyToolbarTextColor((int) color & 0xffffff | 0xff000000);
            }

        }
    }

    /**
     * Status bar color can only be set from Lollipop; on older versions this does nothing.
     */
    private void applyStatusBarColor(int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            if (window != null)
            {
                window.setStatusBarColor(color);
            }
        }
    }

    /**
     * Applies one color to the toolbar title and tints its navigation icon with it.
     */
    private void applyToolbarTextColor(int color)
    {
        this.toolbar.setTitleTextColor(color);

        this.tintNavigationIcon(color);
    }

    private void tintNavigationIcon(int color)
    {
        // get the navigation icon for the toolbar
        Drawable upArrow = this.toolbar.getNavigationIcon();
        if (upArrow != null)
        {
            // set the color filter with the original desired color and Mode.MULTIPLY.
            upArrow.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Loads only while the WebView exists and the activity is not finishing; any failure during
     * the load is swallowed.
     */
    @Override
    public void loadUrl(String url)
    {
        if (this.webView != null && !this.isFinishing())
        {
            try
            {
                this.webView.loadUrl(url);
            }
            catch (Throwable t) {}
        }
    }

    /**
     * Comes from a boolean resource, so the answer depends on the device configuration chosen by
     * resource qualifiers.
     */
    public boolean isMultiPaneLayout()
    {
        return getResources().getBoolean(R.bool.multi_pane_layout);
    }

    /**
     * Read from the "bulk_notification_target_screen" remote-config key; loadInitialContent treats
     * an empty or null result as no URL.
     */
    private String getTargetScreen()
    {
        return FirebaseRemoteConfig.getInstance().getString("bulk_notification_target_screen");
    }

    /**
     * A non-null target becomes the intent action; finish removes this screen so back from
     * MainActivity does not return here.
     */
    private void openMainActivity(String target)
    {
        Intent intent = new Intent(this, MainActivity.class);
        if (target != null)
        {
            intent.setAction(target);
        }
        this.startActivity(intent);
        this.finish();
    }
}

/*
 * Drives BulkNotificationActivity under Robolectric and configures it through the JVM system
 * properties that PlayStore and FirebaseRemoteConfig read. It checks page loading, offline errors,
 * bar colours, the buy button, both payment flows and leaving the screen. clearSettings resets
 * those properties and PlayStore.instance after each test, so no test sees another's URLs, prices
 * or store. Helpers start the screen, swap in a store that returns a purchase intent, and run the
 * card page to get its result.
 */
package com.fenlerel.msdict.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.PlayStore;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BulkNotificationActivityTest
{
    /**
     * The offer page URL that tests put under bulk_notification_target_screen and expect the
     * WebView to load.
     */
    private static final String OFFER = "https://offer.test/page";

    @After
    public void clearSettings()
    {
        // These are all the properties the tests set. System properties are JVM-wide, so without
        // this they would carry into later tests.
        for (String key : new String[] {"bulk_notification_target_screen", "card_payment_url", "billing.price.premium", "billing.price.premium_original"})
        {
            System.clearProperty(key);
        }
        // Puts back the store that refuses every purchase, undoing startPaidPurchase's
        // replacement.
        PlayStore.instance = new PlayStore();
    }

    private ActivityController<BulkNotificationActivity> start(boolean showProgressBar)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BulkNotificationActivity.class)
                .putExtra("show_progress_bar", showProgressBar)
                .putExtra("html_to_load", "<p>Offer</p>");
        // setup runs create, start, postCreate, resume and visible, so the screen is fully shown
        // when returned.
        return Robolectric.buildActivity(BulkNotificationActivity.class, intent).setup();
    }

    private BulkNotificationActivity offer()
    {
        System.setProperty("bulk_notification_target_screen", OFFER);
        return this.start(true).get();
    }

    private static WebView webView(Activity activity)
    {
        return (WebView) activity.findViewById(R.id.webView);
    }

    private static View view(Activity activity, int id)
    {
        return activity.findViewById(id);
    }

    private static void assertMainOpened(Activity activity)
    {
        // getNextStartedActivity takes the next queued intent, so each call checks only the next
        // screen launched.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void setOffline()
    {
        // A null active network makes NetworkUtils.isNetworkAvailable report offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void offerPageLoadsTargetScreenOrElseHtml()
    {
        BulkNotificationActivity activity = this.offer();
        WebView web = webView(activity);

        // The target URL wins over the html_to_load extra; the final block clears the target to
        // see the HTML loaded instead.
        assertEquals(OFFER, shadowOf(web).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        Toolbar toolbar = (Toolbar) view(activity, R.id.toolbar);
        // Colour 0 is fully transparent, so the toolbar starts with no visible background.
        assertEquals(0, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(View.VISIBLE, view(activity, R.id.webview_progress_bar).getVisibility());

        // Called by hand, because Robolectric's WebView loads nothing and does not call its client
        // itself.
        shadowOf(web).getWebViewClient().onPageFinished(web, OFFER);
        assertEquals(View.GONE, view(activity, R.id.webview_progress_bar).getVisibility());

        System.clearProperty("bulk_notification_target_screen");
        // start(false) with no target should load the "<p>Offer</p>" HTML from the intent.
        assertEquals("<p>Offer</p>", shadowOf(webView(this.start(false).get())).getLastLoadData().data);
    }

    @Test
    public void offlineErrorShowsMessageAndReloadsOnTapOrReturn()
    {
        System.setProperty("bulk_notification_target_screen", OFFER);
        ActivityController<BulkNotificationActivity> controller = this.start(true);
        BulkNotificationActivity activity = controller.get();
        WebView web = webView(activity);
        TextView errorText = (TextView) view(activity, R.id.webview_error_text);
        // Set after start, so the page loads while online and only the later error sees no
        // network.
        setOffline();

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. Offline, the screen is expected to show the
        // message, hide the progress bar and load about:blank.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", OFFER);
        assertEquals(activity.getString(R.string.msg_network_unavailable_title), errorText.getText().toString());
        assertEquals(View.VISIBLE, errorText.getVisibility());
        assertEquals(View.GONE, view(activity, R.id.webview_progress_bar).getVisibility());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

        // Tapping the message should hide it and reload OFFER; pausing and resuming after a second
        // error should do the same.
        errorText.performClick();
        assertEquals(View.GONE, errorText.getVisibility());
        assertEquals(OFFER, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", OFFER);
        controller.pause().resume();
        assertEquals(View.GONE, errorText.getVisibility());
        assertEquals(OFFER, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void errorWhileConnectedShowsNothing()
    {
        BulkNotificationActivity activity = this.offer();
        WebView web = webView(activity);

        // The network was never set offline here, so it counts as connected and the error shows no
        // message.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "failed", OFFER);
        assertEquals(View.GONE, view(activity, R.id.webview_error_text).getVisibility());
        assertEquals(OFFER, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void colorsFragmentSetsBarColorsAndThenIgnoresErrors()
    {
        BulkNotificationActivity activity = this.offer();
        WebView web = webView(activity);
        Toolbar toolbar = (Toolbar) view(activity, R.id.toolbar);
        // The #colors fragment carries hex colours. Six digits get full alpha, so 112233 becomes
        // 0xff112233; eight digits such as ff8899aa are taken as given. The navigation icon is
        // tinted with MULTIPLY in the text colour.
        shadowOf(web).getWebViewClient().onPageFinished(web, OFFER + "#colors?statusBar=112233&toolbarTextColor=445566");
        assertEquals(0xff112233, activity.getWindow().getStatusBarColor());
        assertEquals(new PorterDuffColorFilter(0xff445566, PorterDuff.Mode.MULTIPLY), toolbar.getNavigationIcon().getColorFilter());
        shadowOf(web).getWebViewClient().onPageFinished(web, OFFER + "#colors?statusBar=ff8899aa&toolbarTextColor=ffffffff");
        assertEquals(0xff8899aa, activity.getWindow().getStatusBarColor());
        assertEquals(new PorterDuffColorFilter(0xffffffff, PorterDuff.Mode.MULTIPLY), toolbar.getNavigationIcon().getColorFilter());

        // Once a colors fragment has loaded, even an offline error should show no message.
        setOffline();
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", OFFER);
        assertEquals(View.GONE, view(activity, R.id.webview_error_text).getVisibility());
    }

    @Test
    public void buyButtonShowsGoPremiumOrStruckOriginalPriceThenPrice()
    {
        Button button = (Button) view(this.offer(), R.id.buttonBuy);
        assertEquals(View.VISIBLE, button.getVisibility());
        // With no price properties, the store returns null prices and the button falls back to "Go
        // Premium".
        assertEquals("Go Premium", button.getText().toString());

        System.setProperty("billing.price.premium", "$4.99");
        System.setProperty("billing.price.premium_original", "$9.99");
        button = (Button) view(this.offer(), R.id.buttonBuy);
        Spanned text = (Spanned) button.getText();
        // The original price comes first, followed by two no-break spaces and the current price.
        // "$9.99" spans 0 to 5 and is struck through, the spaces take 5 and 6, and "$4.99" spans 7
        // to 12 in 0xfffee92c.
        assertEquals("$9.99\u00a0\u00a0$4.99", text.toString());
        StrikethroughSpan strike = text.getSpans(0, text.length(), StrikethroughSpan.class)[0];
        assertEquals(5, text.getSpanEnd(strike));
        assertEquals(0xfffee92c, text.getSpans(7, 12, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void buyWithCardPageOpensChooserWhosePickStartsItsFlow()
    {
        // A non-empty card URL adds "card" to the buy options, so the tap should open the chooser.
        System.setProperty("card_payment_url", "https://pay.test/card");
        BulkNotificationActivity activity = this.offer();

        view(activity, R.id.buttonBuy).performClick();
        // Idling the main looper lets the dialog show before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog chooser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 1 is the card option, because getBuyOptions always adds "google" first.
        assertEquals("Card", chooser.getItems()[1].toString());
        chooser.clickOnItem(1);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 4101 is the request code BaseActivity.startCardPayment uses.
        assertEquals(4101, started.requestCode);
        assertEquals(PayWithCardWebActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void googlePurchaseRefusedUnpaidAndPaidResultEndsInPurchaseSucceeded()
    {
        BulkNotificationActivity activity = this.offer();
        view(activity, R.id.buttonBuy).performClick();
        // The default PlayStore throws from getBuyIntent; its message is expected as a toast, with
        // the screen left open.
        assertEquals("Google Play: premium is not paid for", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        Intent store = startPaidPurchase(activity);
        // Any INAPP_PURCHASE_DATA extra with RESULT_OK counts as paid, even "{}".
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));
        assertTrue(MSDictApp.premium);
        assertTrue(MSDictApp.getPreferences(activity).getBoolean("isPremium", false));
        assertEquals("inapp", MSDictApp.getPreferences(activity).getString("purchaseType", null));
        assertMainOpened(activity);
    }

    @Test
    public void otherRequestCodeOrCancelledPurchaseLeavesScreen()
    {
        BulkNotificationActivity activity = this.offer();
        // A result with a foreign request code and a paid-looking extra must change nothing, as
        // the later premium check expects.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", "{}"));

        Intent store = startPaidPurchase(activity);
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertFalse(MSDictApp.premium);
        assertFalse(activity.isFinishing());
        // The only screen launched is the store's, so no main screen was opened after the cancel.
        assertEquals("test.store.PURCHASE", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cardPaymentSavesPremiumAndTransaction()
    {
        BulkNotificationActivity activity = this.offer();
        // payWithCard turns the return URL into a real PayWithCardWebActivity result carrying
        // transactionId T1.
        activity.onActivityResult(4101, Activity.RESULT_OK, payWithCard("https://pay.test/return?transactionId=T1"));

        assertTrue(MSDictApp.getPreferences(activity).getBoolean("isPremium", false));
        assertEquals("T1", MSDictApp.getPreferences(activity).getString("transactionId", null));
        assertEquals("inapp", MSDictApp.getPreferences(activity).getString("purchaseType", null));
        assertMainOpened(activity);
    }

    @Test
    public void cardPaymentFailuresShowReasonAndLogEvent()
    {
        BulkNotificationActivity activity = this.offer();
        PayWithCardWebActivity.PurchaseData noId = new PayWithCardWebActivity.PurchaseData();
        noId.transactionId = "";
        // Four failure shapes, each paired with the reason at the same index: no intent, a code
        // without purchase data, purchase data with an empty transaction id, and the page's error
        // result with code 6.
        Intent[] results = {null, new Intent().putExtra("RESPONSE_CODE", 0),
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", noId), payWithCard("https://pay.test/return?error=declined")};
        String[] reasons = {"No Response Data", "No Purchase Data", "No TransactionId", "Billing Error"};

        for (int i = 0; i < results.length; i++)
        {
            activity.onActivityResult(4101, Activity.RESULT_OK, results[i]);
            assertEquals("Payment error: " + reasons[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // For example, the reason "No Response Data" expects the event
            // "Payment_error__No_Response_Data", read from the last line logged under the
            // FirebaseAnalytics tag.
            assertEquals("Payment_error__" + reasons[i].replace(" ", "_"), last(ShadowLog.getLogsForTag("FirebaseAnalytics")).msg);
        }
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOrToolbarTapOpensMainScreen()
    {
        BulkNotificationActivity activity = this.offer();
        // Back and a toolbar tap should each open MainActivity and finish the screen; the second
        // check uses a fresh screen because the first is finishing.
        activity.onBackPressed();
        assertMainOpened(activity);

        activity = this.offer();
        view(activity, R.id.toolbar).performClick();
        assertMainOpened(activity);
    }

    /**
     * sw600dp makes Robolectric use tablet resources, where the screen should not be held in
     * portrait.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletIsNotHeldInPortraitAndColoursItsBars()
    {
        BulkNotificationActivity activity = this.offer();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(activity.getResources().getColor(R.color.color_grey_18), activity.getWindow().getStatusBarColor());
        assertEquals(Color.BLACK, activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void turningRestoresWebViewWithoutSecondLoadOrBillingStart()
    {
        System.setProperty("bulk_notification_target_screen", OFFER);
        System.setProperty("billing.price.premium", "$4.99");
        System.setProperty("billing.price.premium_original", "$9.99");
        ActivityController<BulkNotificationActivity> controller = this.start(false);
        // Pushing OFFER into history gives the WebView state to save. The properties then change,
        // so a second page load or price fetch would show up after recreate.
        shadowOf(webView(controller.get())).pushEntryToHistory(OFFER);
        System.setProperty("bulk_notification_target_screen", "https://other.test/");
        System.setProperty("billing.price.premium", "$1.00");

        // recreate saves and restores the instance state. Expecting OFFER and "$4.99" shows that
        // the history was restored and billing did not start again.
        BulkNotificationActivity activity = controller.recreate().get();
        assertEquals(OFFER, shadowOf(webView(activity)).getLastLoadedUrl());
        assertTrue(((Button) view(activity, R.id.buttonBuy)).getText().toString().endsWith("$4.99"));
    }

    private static Intent startPaidPurchase(Activity activity)
    {
        // A store whose getBuyIntent returns an intent instead of throwing, so the purchase screen
        // can launch.
        PlayStore.instance = new PlayStore()
        {
            @Override
            public Intent getBuyIntent(Context context, String productId, String type)
            {
                return new Intent("test.store.PURCHASE");
            }
        };
        view(activity, R.id.buttonBuy).performClick();
        // The intent is returned so receiveResult can feed a result back to it.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static Intent payWithCard(String returnUrl)
    {
        System.setProperty("card_payment_url", "https://pay.test/card");
        PayWithCardWebActivity card = Robolectric.buildActivity(PayWithCardWebActivity.class).setup().get();
        // The WebView is the content view's first child, since PayWithCardWebActivity passes it
        // straight to setContentView.
        WebView web = (WebView) ((ViewGroup) card.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://pay.test/card", shadowOf(web).getLastLoadedUrl());
        // Firing onPageStarted with the return URL makes the page set its result and finish.
        shadowOf(web).getWebViewClient().onPageStarted(web, returnUrl, null);
        assertTrue(card.isFinishing());
        return shadowOf(card).getResultIntent();
    }

    private static <T> T last(List<T> list)
    {
        // An empty list throws IndexOutOfBoundsException, so the test fails if nothing was logged.
        return list.get(list.size() - 1);
    }
}

package com.fenlerel.msdict.viewer;

/** The resource ids that the code reads, handed on from aapt's R. */
public class AppResources
{
    public static class layout
    {
        public static final int bulk_notification_activity = R.layout.bulk_notification_activity;
    }

    public static class id
    {
        public static final int toolbar = R.id.toolbar;
        public static final int webView = R.id.webView;
        public static final int webview_progress_bar = R.id.webview_progress_bar;
        public static final int webview_error_text = R.id.webview_error_text;
        public static final int buttonBuy = R.id.buttonBuy;
    }

    public static class color
    {
        public static final int color_grey_18 = R.color.color_grey_18;
        public static final int color_buy_button = R.color.color_buy_button;
    }

    public static class string
    {
        public static final int label_go_premium = R.string.label_go_premium;
        public static final int alipay_payment_error_msg = R.string.alipay_payment_error_msg;
        public static final int btn_ok = R.string.btn_ok;
        public static final int msg_network_unavailable_title = R.string.msg_network_unavailable_title;
        public static final int buy_option_google = R.string.buy_option_google;
        public static final int buy_option_card = R.string.buy_option_card;
    }

    public static class bool
    {
        public static final int multi_pane_layout = R.bool.multi_pane_layout;
    }
}

/*
 * Prepares a WebView for use by hiding its scroll bars and setting its options, and releases it
 * when done.
 */
package com.sina.wabei.util;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewUtils {

    public static void setupWebView(WebView webView) {
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    public static void setupWebSettings(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are on, pages without a declared charset are read as UTF-8,
        // and the cache follows normal HTTP rules.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    public static void destroyWebView(WebView webView) {
        if (webView != null) {
            // Stops loading and drops child views before destroy; the WebView must not be used
            // afterwards.
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
    }
}

/*
 * Stand-in for the JsBridge library's BridgeWebView (com.github.lzyzsd:jsbridge, not served by
 * Maven Central): a WebView whose page calls native handlers by name. The page calls
 * window.WebViewJavascriptBridge.callHandler(name, data, callbackId); the handler registered under
 * that name runs on the main thread, and its answer goes back to the page through
 * evaluateJavascript as window.WebViewJavascriptBridgeCallback(callbackId, data).
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private static final String INTERFACE_NAME = "WebViewJavascriptBridge";
    private static final String CALLBACK_FUNCTION = "WebViewJavascriptBridgeCallback";

    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new BridgeInterface(this), INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * The object the page sees as window.WebViewJavascriptBridge. The WebView calls it on a
     * background thread, so the handler is handed to the main thread.
     */
    public static class BridgeInterface {
        private final BridgeWebView mWebView;

        BridgeInterface(BridgeWebView webView) {
            mWebView = webView;
        }

        @JavascriptInterface
        public void callHandler(String handlerName, String data, String callbackId) {
            mWebView.runOnMainThread(() -> {
                BridgeHandler handler = mWebView.mHandlers.get(handlerName);
                if (handler != null) {
                    handler.handler(data, answer -> mWebView.runOnMainThread(() ->
                            mWebView.evaluateJavascript("window." + CALLBACK_FUNCTION + " && window." + CALLBACK_FUNCTION
                                    + "(" + JSONObject.quote(callbackId) + ", " + JSONObject.quote(answer) + ");", null)));
                }
            });
        }
    }
}

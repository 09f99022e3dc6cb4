/*
 * Stand-in for the JsBridge library's BridgeHandler (com.github.lzyzsd:jsbridge, not served by
 * Maven Central): a native handler the page calls by name through BridgeWebView.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /**
     * Runs on the main thread with the data the page sent; answer the page through function.
     */
    void handler(String data, CallBackFunction function);
}

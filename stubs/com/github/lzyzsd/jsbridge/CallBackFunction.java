/*
 * Stand-in for the JsBridge library's CallBackFunction (com.github.lzyzsd:jsbridge, not served by
 * Maven Central): the answer of a BridgeHandler back to the page.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}

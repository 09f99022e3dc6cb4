/*
 * Stand-in for a class of the Baidu Mobads SDK (com.baidu.mobads, not served by any registry)
 * whose class loader WebCookieManager loads android.webkit.CookieManager with. It is only an
 * anchor: the SDK's own classes load with the app's class loader.
 */
package com.baidu.mobads.openad.core;

public final class ClassLoaderAnchor {

    private ClassLoaderAnchor() {
    }
}

/*
 * Removes expired WebView cookies on whatever thread runs it, logging any exception through the
 * SDK logger rather than propagating it.
 */
package com.baidu.mobads.openad.cookie;

import android.webkit.CookieManager;

import com.baidu.mobads.resource.SdkFacade;

final class ExpiredCookieTask implements Runnable {

    @Override
    public void run() {
        try {
            CookieManager.getInstance().removeExpiredCookie();
        } catch (Exception e) {
            SdkFacade.getInstance().getLogger().e(e);
        }
    }
}

/*
 * Bridges cookie reads and writes to the Android WebView cookie store. init must run with a
 * Context before setCookie2, because it creates the sync manager that setCookie2 flushes through.
 */
package com.baidu.mobads.openad.cookie;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.baidu.mobads.resource.SdkFacade;

public class WebCookieManager implements CookieBridge {

    public static Context context;

    // Throws if the WebView cookie classes cannot be loaded.
    public WebCookieManager() throws ClassNotFoundException {
        Class.forName("android.webkit.CookieManager", true, com.baidu.mobads.openad.core.ClassLoaderAnchor.class.getClassLoader());
    }

    public static void init(Context context) {
        try {
            // Only the first call takes effect; later contexts are ignored, so the sync manager is
            // created once.
            if (WebCookieManager.context == null) {
                WebCookieManager.context = context;
                CookieSyncManager.createInstance(WebCookieManager.context);
                // Below Lollipop, expired cookies are purged on a new thread so init does not wait
                // for it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    (new Thread(new ExpiredCookieTask())).start();
                }
            }
        } catch (Exception e) {
            SdkFacade.getInstance().getLogger().e(e);
        }
    }

    @Override
    public void setCookie2(String urlHost, String cookie) {
        CookieManager.getInstance().setCookie(urlHost, cookie);
        // Pushes the new cookie to persistent storage immediately.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void removeExpiredCookies() {
        CookieManager.getInstance().removeExpiredCookie();
    }

    @Override
    public String getCookie2(String urlHost) {
        String cookie = "";
        try {
            // The result can be null when no cookie matches; the empty default survives only if
            // the lookup throws.
            cookie = CookieManager.getInstance().getCookie(urlHost);
        } catch (Exception e) {
        }
        return cookie;
    }
}

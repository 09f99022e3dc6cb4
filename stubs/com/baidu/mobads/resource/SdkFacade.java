/*
 * Stand-in for the Baidu Mobads SDK's facade (com.baidu.mobads, not served by any registry), as
 * WebCookieManager and ExpiredCookieTask call it: getInstance().getLogger().e(Throwable), logged
 * through android.util.Log.
 */
package com.baidu.mobads.resource;

import android.util.Log;

public class SdkFacade {

    private static final SdkFacade INSTANCE = new SdkFacade();

    private final Logger mLogger = new Logger();

    private SdkFacade() {
    }

    public static SdkFacade getInstance() {
        return INSTANCE;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public static class Logger {
        private static final String TAG = "BaiduMobAds";

        public void e(Throwable throwable) {
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }
}

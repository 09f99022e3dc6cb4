/*
 * Stand-in for the QQ open SDK's entry point Tencent (com.tencent.tauth, Tencent's QQ sign-in and
 * share SDK, not served by any registry). The QQ service is not reachable here: this never signs
 * in or shares, it answers every request through the listener's onError.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {

    private static final int ERROR_UNAVAILABLE = -1;

    private static final String UNAVAILABLE = "QQ SDK is not available here";

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNAVAILABLE, UNAVAILABLE, "login, appId " + mAppId));
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onError(new UiError(ERROR_UNAVAILABLE, UNAVAILABLE, "shareToQQ, appId " + mAppId));
    }
}

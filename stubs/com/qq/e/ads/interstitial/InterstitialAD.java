/*
 * Stand-in for the GDT (Tencent Guangdiantong) ad SDK's InterstitialAD (com.qq.e, not served by
 * any registry). The ad service is not reachable here: a load never gives an ad, it answers the
 * listener's onNoAD, and show has nothing to show.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {

    private AbstractInterstitialADListener mListener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        mListener = listener;
    }

    public void loadAD() {
        if (mListener != null) {
            mListener.onNoAD(new AdError("no ad: the GDT ad SDK is not available here"));
        }
    }

    public void show(Activity activity) {
    }
}

/*
 * Stand-in for the GDT (Tencent Guangdiantong) ad SDK's AbstractInterstitialADListener (com.qq.e,
 * not served by any registry): what InterstitialAD answers a load with.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

public abstract class AbstractInterstitialADListener {

    public abstract void onADReceive();

    public abstract void onNoAD(AdError adError);
}

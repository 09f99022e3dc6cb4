/*
 * Classifies each connectivity broadcast as disconnected, mobile or wifi, keeps the current and
 * previous class in static fields shared by every receiver instance, and posts a NetEvent on the
 * bus only when the class changes.
 */
package com.sina.wabei.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.wabei.event.NetEvent;
import com.sina.wabei.provider.BusProvider;

public class NetStatusReceiver extends BroadcastReceiver {

    // 10 = disconnected, 11 = mobile, 12 = wifi
    public static int netType;
    /**
     * 0 means no broadcast handled yet; it is seeded from the first result.
     */
    public static int lastNetType = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Any active network that is neither "MOBILE" nor "WIFI" (for example ethernet) counts
            // as disconnected.
            netType = 10;
            if (networkInfo != null && networkInfo.isAvailable()) {
                String name = networkInfo.getTypeName();
                if ("MOBILE".equals(name)) {
                    netType = 11;
                } else if ("WIFI".equals(name)) {
                    netType = 12;
                }
            } else {
                netType = 10;
            }
            // Seeding here makes the first broadcast compare equal to itself, so it never posts.
            if (lastNetType == 0) {
                lastNetType = netType;
            }
            boolean becameConnected = (lastNetType == 10 && (netType == 11 || netType == 12));
            boolean becameDisconnected = (netType == 10 && (lastNetType == 11 || lastNetType == 12));
            boolean switchedToMobile = (netType == 11 && (lastNetType == 10 || lastNetType == 12));
            boolean switchedToWifi = (netType == 12 && (lastNetType == 10 || lastNetType == 11));
            // After seeding, both values are always 10, 11 or 12, so any change sets one of the
            // four flags; for example wifi 12 to mobile 11 sets switchedToMobile and posts.
            if (lastNetType != netType && (becameConnected || becameDisconnected || switchedToMobile || switchedToWifi)) {
                BusProvider.post(new NetEvent());
            }
            // Stored after the comparison so the next broadcast compares against this one.
            lastNetType = netType;
        }
    }
}

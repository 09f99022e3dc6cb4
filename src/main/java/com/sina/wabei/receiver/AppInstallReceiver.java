/*
 * Turns package install and removal broadcasts into AppInstallEvents on the bus, passing the
 * action and the package name; a null intent or any other action posts nothing.
 */
package com.sina.wabei.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.wabei.event.AppInstallEvent;
import com.sina.wabei.provider.BusProvider;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            // The data string "package:com.example.app" yields "com.example.app".
            BusProvider.post(new AppInstallEvent("android.intent.action.PACKAGE_ADDED", intent.getDataString().replace("package:", "")));
        } else if (intent != null && intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
            BusProvider.post(new AppInstallEvent("android.intent.action.PACKAGE_REMOVED", intent.getDataString().replace("package:", "")));
        }
    }
}

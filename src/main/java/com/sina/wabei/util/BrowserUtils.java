/*
 * Checks by package name, through AppInfo.isInstalled, whether each of three browser apps is
 * installed; an absent package gives false.
 */
package com.sina.wabei.util;

public class BrowserUtils {

    public static boolean isQQBrowserInstalled() {
        return AppInfo.isInstalled("com.tencent.mtt");
    }

    public static boolean isUCBrowserInstalled() {
        return AppInfo.isInstalled("com.UCMobile");
    }

    public static boolean is2345BrowserInstalled() {
        return AppInfo.isInstalled("com.browser2345");
    }
}

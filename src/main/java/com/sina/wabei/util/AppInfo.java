/*
 * Reads the app's own manifest meta-data and package version through the PackageManager of
 * App.getAppContext(). It also checks whether other packages are installed and builds an install
 * intent for a downloaded APK file. Every lookup is done fresh on each call, and a failed lookup
 * gives null, 0 or false instead of an exception.
 */
package com.sina.wabei.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.wabei.App;
import com.sina.wabei.model.SpreadApp;

import java.io.File;

public class AppInfo {

    /**
     * Null when the manifest declares no meta-data or the package lookup fails; callers treat both
     * cases as a missing key.
     */
    private static Bundle getMetaData() {
        Context context = App.getAppContext();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Application meta-data value as text; numbers are converted, a missing key gives null.
     */
    public static String getMetaString(String key) {
        Bundle metaData = getMetaData();
        Object value = metaData != null ? metaData.get(key) : null;
        return value != null ? String.valueOf(value) : null;
    }

    /**
     * Application meta-data flag; a missing key gives false.
     */
    public static boolean getMetaBoolean(String key) {
        Bundle metaData = getMetaData();
        Object value = metaData != null ? metaData.get(key) : null;
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        // Other types go through their text: the string "TRUE" gives true, while the integer 1
        // gives false.
        return value != null && Boolean.parseBoolean(value.toString());
    }

    private static PackageInfo getPackageInfo() {
        Context context = App.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : null;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 stands for an unavailable package info.
        return info != null ? info.versionCode : 0;
    }

    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 suffices, because only whether NameNotFoundException is thrown matters.
            App.getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Install intent for a downloaded APK; null when the app is no APK or the file is missing.
     */
    public static Intent getInstallIntent(SpreadApp app, String path) {
        if (app == null || !app.isApk || TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file uri with the package archive MIME type lets the system installer handle the
        // intent.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // Needed because the intent may be started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

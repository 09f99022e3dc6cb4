/*
 * Reads device identifiers and telephony and Wi-Fi facts through the context from
 * App.getAppContext(). Where a lookup is not allowed or throws, most methods return null or false
 * instead of failing. getDeviceInfo combines getImei and getMacAddress into a JSON string. It
 * falls back through them to the Android ID, so device_id is filled whenever any source yields a
 * value.
 */
package com.sina.wabei.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sina.wabei.App;

import org.json.JSONObject;

public class DeviceUtils {

    private static String cachedId = null;

    public static String getAndroidId() {
        Context context = App.getAppContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getImei() {
        Context context = App.getAppContext();
        // Without READ_PHONE_STATE the telephony call is skipped and null is returned, which makes
        // getDeviceInfo move on to the next source.
        if (context == null || !hasPermission("android.permission.READ_PHONE_STATE"))
            return null;
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * 检测是否拥有权限
     */
    public static boolean hasPermission(String permission) {
        Context context = App.getAppContext();
        boolean hasPermission = false;
        // Any exception, such as one from a null context, is swallowed, so the answer is then
        // false rather than a crash.
        try {
            hasPermission = PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(permission,
                    context.getPackageName());
        } catch (Exception ignored) {
        }
        return hasPermission;
    }

    /**
     * 判断SIM卡是否就绪
     */
    public static boolean isSimReady() {
        Context context = App.getAppContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyManager.SIM_STATE_READY == tm.getSimState();
    }

    public static String getOperatorName() {
        String operatorName = null;
        try {
            Context context = App.getAppContext();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The name may be an empty string when no operator is known; it is null only when the
            // lookup threw.
            operatorName = tm.getNetworkOperatorName();
        } catch (Exception ignored) {
        }
        return operatorName;
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress() {
        String macAddress = null;
        try {
            Context context = App.getAppContext();
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            // An empty MAC string is turned into null, so callers can test a single value for "no
            // MAC".
            macAddress = info == null || TextUtils.isEmpty(info.getMacAddress()) ? null : info.getMacAddress();
        } catch (Exception e) {
        }
        return macAddress;
    }

    /**
     * 获取设备信息，字段 mac 用mac地址，device_id 依次取 IMEI、mac地址、androidID
     */
    public static String getDeviceInfo(Context context) {
        String deviceInfo = null;
        try {
            JSONObject jsonObject = new JSONObject();
            String deviceId = getImei();
            String macAddress = getMacAddress();
            // With org.json, putting a null value removes the key, so "mac" is simply absent when
            // no address was found.
            jsonObject.put("mac", macAddress);
            // The fallback order is IMEI, then MAC, then the Android ID read through the given
            // context. For example, with no IMEI but a MAC present, device_id equals mac.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = macAddress;
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            jsonObject.put("device_id", deviceId);
            deviceInfo = jsonObject.toString();
        } catch (Exception e) {
            // Any failure leaves deviceInfo null, and that is what callers get back.
            e.printStackTrace();
        }
        return deviceInfo;
    }
}

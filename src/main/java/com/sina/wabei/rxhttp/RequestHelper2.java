package com.sina.wabei.rxhttp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.sina.wabei.App;
import com.sina.wabei.rxhttp.request.DefaultHttpApi;
import com.sina.wabei.rxhttp.request.HttpApi;
import com.sina.wabei.util.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import rx.functions.Action1;
import rx.functions.Action2;

/**
 * Network state checks and the named requests (see assets config/net_config.xml) that screens
 * call. Every named request goes through DefaultHttpApi.upload; a null ResultCallback ignores
 * errors.
 */
public class RequestHelper2 {

    /**
     * One DefaultHttpApi is shared by every named request.
     */
    private static final HttpApi HTTP_API = new DefaultHttpApi();

    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetworkInfo(App.getAppContext());
        // A network that exists but is still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /**
     * "wifi", "mobile" or "none", sent as the "access" common parameter.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Every connected type other than wifi, ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network gives null, which the callers treat as disconnected.
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    /**
     * No parameters and errors are ignored; the result is dropped once the activity is finishing.
     */
    public static void requestObject(Activity activity, String name, Action1<RequestConfig> onSuccess) {
        requestObject(name, config -> {
            if (!activity.isFinishing()) {
                onSuccess.call(config);
            }
        }, null, null, null);
    }

    public static void requestObject(String name, Action1<RequestConfig> onSuccess, ResultCallback onError, File[] files, Object[] params) {
        // The subscription is not kept, so a request cannot be stopped from here; callers filter
        // late results in their callbacks instead.
        HTTP_API.upload(name, params, files).subscribe(onSuccess, new ErrorSubscriber() {
            @Override
            public void onResult(boolean hasNoError, ApiException e) {
                if (onError != null) {
                    onError.call(hasNoError, e);
                }
            }
        });
    }

    /**
     * Parses "items" into a list of clazz and passes "next" as the flag. Results and errors are
     * dropped once the activity is finishing.
     */
    public static <T> void requestList(Activity activity, String name, Class<T> clazz, Action2<ArrayList<T>, Boolean> onSuccess,
                                       ResultCallback onError, Object[] params) {
        requestObject(name, config -> {
            if (!activity.isFinishing()) {
                // Empty or null data gives an empty list without parsing, so this branch never
                // passes null to onSuccess.
                ArrayList<T> list = TextUtils.isEmpty(config.data) ? new ArrayList<T>() : JsonUtils.toList(config.data, clazz);
                onSuccess.call(list, config.hasNext);
            }
        }, (hasNoError, e) -> {
            if (onError != null && !activity.isFinishing()) {
                onError.call(hasNoError, e);
            }
        }, null, params);
    }

    /**
     * Passes every top-level key of the answer, as text.
     */
    public static void requestMap(String name, Action1<Map<String, String>> onSuccess, ResultCallback onError, Object... params) {
        // There is no activity check here, so onSuccess also runs after the calling screen is
        // gone.
        requestObject(name, config -> onSuccess.call(config.params), onError, null, params);
    }
}

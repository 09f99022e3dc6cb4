package com.sina.wabei.util;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.sina.wabei.list.FeedBackAdapterItem;
import com.sina.wabei.preference.preference.ConfigName;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.rxhttp.ApiClient;
import com.sina.wabei.rxhttp.RequestHelper;
import com.sina.wabei.rxhttp.RequestHelper2;
import com.sina.wabei.rxhttp.SchedulerTransformer;

import java.util.Map;

/**
 * Fetches the server's settings into Preference, and copies text to the clipboard.
 * The settings answers carry in "items" an object keyed by ConfigName numbers.
 */
public class ConfigUpdater {

    private static final int TYPE_STRING = 0;
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_LONG = 2;

    /**
     * Copies text and shows the default copy toast.
     */
    public static void copyText(String text) {
        FeedBackAdapterItem.copyToClipboard(text, null);
    }

    /**
     * Copies data; with hint set and a non-empty hintMsg that is the toast, else the default one.
     */
    public static void copyText(String data, String hintMsg, boolean hint) {
        FeedBackAdapterItem.copyToClipboard(data, hint ? hintMsg : null);
    }

    /**
     * App settings (strings, objects as JSON text, e.g. 10 ad config, 128 new activity) and the
     * bottom tabs (136).
     */
    public static void update() {
        // The app_config answer is stored as text, one entry per ConfigName key.
        request("app_config", TYPE_STRING);

        ApiClient.getInstance().getService()
                .getBottomTabs(RequestHelper.resolveUrl("/api/config/tabs", 1, RequestHelper.baseUrl))
                .compose(SchedulerTransformer.applySchedulers())
                .subscribe(response -> {
                    // An empty or failed answer keeps the previously cached tabs.
                    if (response != null && response.items != null && !response.items.isEmpty()) {
                        Preference.setString(ConfigName.CACHE_BOTTOM_TAB_ENTRANCE, JsonUtils.toJson(response.items));
                    }
                }, throwable -> Logger.e(throwable, "update bottom tabs"));
    }

    /**
     * Switches: 1 is on, anything else off; stored as booleans.
     */
    public static void updateSwitches() {
        request("app_switches", TYPE_BOOLEAN);
    }

    /**
     * Times: numbers, stored as longs (Preference.getLong readers).
     */
    public static void updateTimes() {
        request("app_times", TYPE_LONG);
    }

    /**
     * Urls: strings.
     */
    public static void updateUrls() {
        request("app_urls", TYPE_STRING);
    }

    private static void request(String name, int type) {
        RequestHelper2.requestObject(name, config -> store(config.data, type), null, null, null);
    }

    /**
     * Example: {"12":"300"} with TYPE_LONG stores 300L under key 12; every other key is left
     * untouched.
     */
    private static void store(String items, int type) {
        Map<String, String> map = JsonUtils.toMap(items);
        // Unparsable items change nothing.
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            int key = JsonUtils.toInt(entry.getKey());
            String value = entry.getValue();
            // Keys below 0 and empty values are skipped, so they never overwrite a stored setting.
            if (key < 0 || TextUtils.isEmpty(value)) {
                continue;
            }
            switch (type) {
                case TYPE_BOOLEAN:
                    // Only a value reading as 1 switches on; "true" or "2" store false.
                    Preference.setBoolean(key, JsonUtils.toInt(value) == 1);
                    break;
                case TYPE_LONG:
                    try {
                        Preference.setLong(key, Long.parseLong(value));
                    } catch (NumberFormatException e) {
                        Logger.e(e, "update times " + key);
                    }
                    break;
                default:
                    Preference.setString(key, value);
                    break;
            }
        }
    }
}

/*
 * Sends named events to Umeng analytics with the application context.
 */
package com.sina.wabei.analytics;

import com.sina.wabei.App;
import com.umeng.analytics.MobclickAgent;

public class EventTracker {
    public static void onEvent(String eventId) {
        MobclickAgent.onEvent(App.getAppContext(), eventId);
    }

    /**
     * A null value becomes an empty string, so Umeng always receives a non-null value.
     */
    public static void onEvent(String eventId, String value) {
        if (value == null) {
            value = "";
        }
        MobclickAgent.onEvent(App.getAppContext(), eventId, value);
    }
}

/*
 * Static helpers that read and write strings, ints and booleans in one private SharedPreferences
 * file. The static block fixes the file name and the Context when the class is first used, so
 * App.getAppContext must return a usable context by then. Getters return the given default when
 * the key is absent or holds another type. String and int writes commit synchronously and report
 * success, while boolean writes are applied in the background.
 */
package com.sina.wabei.preference.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.wabei.App;
import com.sina.wabei.AppConfig;

public class SpUtil {
    private static Context appContext;
    private static String prefsName;

    static {
        // The file name is the AppConfig.getChannelDir value with "_SP2Util" appended; it is
        // computed once and never refreshed.
        prefsName = AppConfig.getChannelDir() + "_SP2Util";
        appContext = App.getAppContext();
    }

    /**
     * commit blocks until the write is stored and returns whether it succeeded.
     */
    public static boolean putString(String key, String value) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            return editor.commit();
        }
    }

    /**
     * Returns null when the key is missing or holds a non-string value.
     */
    public static String getString(String key) {
        return getStringOrDefault(key, null);
    }

    /**
     * If the stored value has another type, the exception is passed to printStackTrace and the default is
     * returned.
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String value = defaultValue;
        try {
            value = prefs.getString(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Synchronous like putString; the boolean result comes from commit.
     */
    public static boolean putInt(String key, int value) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, value);
            return editor.commit();
        }
    }

    public static int getInt(String key, int defaultValue) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        int value = defaultValue;
        try {
            // The ClassCastException thrown for a key stored with another type is caught, and
            // defaultValue is kept.
            value = prefs.getInt(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Unlike the string and int setters, this uses apply, which updates memory at once and writes
     * to disk later, so no success result is available.
     */
    public static void putBoolean(String key, boolean value) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    /**
     * Returns defaultValue when the key is absent or does not hold a boolean.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        SharedPreferences prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        boolean value = defaultValue;
        try {
            value = prefs.getBoolean(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}

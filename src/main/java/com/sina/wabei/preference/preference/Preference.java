/*
 * Stores and reads app settings in one private SharedPreferences file, using the integer constants
 * as keys turned into decimal strings, so key 15 becomes "15". Every method fetches the file
 * through getPreference, so the methods share no state beyond that file. Reads return a fallback
 * instead of throwing when a key is missing or holds another type, and writes go through apply, so
 * they are queued without blocking the caller. Booleans are kept as ints, so getBoolean and getInt
 * read the same entry.
 */
package com.sina.wabei.preference.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.sina.wabei.App;
import com.sina.wabei.AppConfig;

public class Preference {

    /**
     * The file name depends on the channel directory, so each channel build keeps its settings in
     * a separate file.
     */
    private static final String PREFERENCE_NAME = AppConfig.getChannelDir() + "_config";
    private static final String DEFAULT_VALUE = null;
    private static final int DEFAULT_INT_VALUE = -1;

    /**
     * 获得本地配置文件
     */
    private static SharedPreferences getPreference() {
        // The file is looked up again on every call, opened with the multi-process flag along with
        // private mode.
        return App.getAppContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);

    }

    public static int getInt(int key) {
        // A missing key yields -1, so callers cannot tell a stored -1 from an absent key.
        int result = DEFAULT_INT_VALUE;
        SharedPreferences sharedPreferences = getPreference();
        try {
            result = sharedPreferences.getInt(String.valueOf(key), DEFAULT_INT_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns def when the key is absent or was stored as another type.
     */
    public static int getInt(int key, int def) {
        int result = def;
        SharedPreferences sharedPreferences = getPreference();
        try {
            result = sharedPreferences.getInt(String.valueOf(key), def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static long getLong(int key) {
        SharedPreferences sharedPreferences = getPreference();
        long result = 0;
        try {
            // An absent key gives -1 from the default, while a value stored as another type
            // throws, is caught, and leaves 0.
            result = sharedPreferences.getLong(String.valueOf(key), DEFAULT_INT_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean getBoolean(int key) {
        SharedPreferences sharedPreferences = getPreference();
        boolean result = false;
        try {
            // Only a stored 1 reads as true; an absent key gives -1 and so false, and a stored 0
            // is also false.
            result = sharedPreferences.getInt(String.valueOf(key), DEFAULT_INT_VALUE) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getString(int key) {
        SharedPreferences sharedPreferences = getPreference();
        String result = DEFAULT_VALUE;
        try {
            result = sharedPreferences.getString(String.valueOf(key), DEFAULT_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getString(int key, String def) {
        SharedPreferences sharedPreferences = getPreference();
        String result = def;
        try {
            result = sharedPreferences.getString(String.valueOf(key), def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setInt(int key, int value) {
        SharedPreferences sharedPreferences = getPreference();
        Editor editor = sharedPreferences.edit();
        try {
            // apply updates the in-memory values at once and writes to disk later, so a read right
            // after this sees the new value.
            editor.putInt(String.valueOf(key), value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setLong(int key, long value) {
        SharedPreferences sharedPreferences = getPreference();
        Editor editor = sharedPreferences.edit();
        try {
            editor.putLong(String.valueOf(key), value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setString(int key, String value) {
        SharedPreferences sharedPreferences = getPreference();
        Editor editor = sharedPreferences.edit();
        try {
            editor.putString(String.valueOf(key), value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBoolean(int key, Boolean value) {
        SharedPreferences sharedPreferences = getPreference();
        Editor editor = sharedPreferences.edit();
        try {
            // True is stored as 1 and false as -1; a null value fails unboxing inside the try, the
            // exception is caught and nothing is written.
            editor.putInt(String.valueOf(key), value ? 1 : -1).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clear() {
        SharedPreferences sharedPreferences = getPreference();
        Editor editor = sharedPreferences.edit();
        try {
            // Removes every entry in this settings file, whichever keys wrote them.
            editor.clear().apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

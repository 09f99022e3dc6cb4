/*
 * Converts between JSON text and Java objects with one shared Gson instance and org.json. Most
 * methods turn parse failures into null, -1 or empty results instead of exceptions. The list
 * methods build their Gson target type with ListParameterizedType.
 */
package com.sina.wabei.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsonUtils {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(final String json, final Class<T> classOfT) {
        return ThreadUtils.call(() -> {
            T t = null;
            // Empty or null input yields null, as does any Gson failure, which is only logged.
            if (!TextUtils.isEmpty(json)) {
                try {
                    t = gson.fromJson(json, classOfT);
                } catch (Exception e) {
                    LogUtils.d(e.toString());
                }
            }
            return t;
        });
    }

    public static String toJson(final Object obj) {
        return ThreadUtils.call(() -> {
            String json = null;
            try {
                json = gson.toJson(obj);
            } catch (Exception e) {
                LogUtils.d(e.toString());
            }
            return json;
        });
    }

    public static Map<String, String> toMap(String jsonStr) {
        Map<String, String> map = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                // The map is created before parsing, so malformed JSON returns an empty map, while
                // empty input returns null.
                map = new HashMap<>();
                JSONObject jsonObject = new JSONObject(jsonStr);
                Iterator iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object value = jsonObject.opt(key);
                    if (JSONObject.NULL.equals(value)) {// 某些取不到的值像java的null
                        value = null;
                    }
                    // Null and empty values are dropped; for example, {"a":1,"b":null,"c":""}
                    // gives only a="1". Nested objects or arrays are stored as their JSON text.
                    if (value != null && !TextUtils.isEmpty(value.toString())) {
                        map.put(key, value.toString());
                    }
                }
            } catch (Exception ignored) {
            }
        }
        return map;
    }

    public static int toInt(String str) {
        // -1 doubles as the failure value, so "-1" and "abc" give the same result.
        int result = -1;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Integer.valueOf(str);
            } catch (NumberFormatException e) {

            }
        }
        return result;
    }

    public static <T> ArrayList<T> parseList(String json, Class<T> clz) {
        // Unlike toList, syntax errors from Gson are not caught here.
        return !TextUtils.isEmpty(json) ? gson.fromJson(json, new ListParameterizedType<>(clz)) : null;
    }

    public static <T> ArrayList<T> toList(String json, Class<T> clz) {
        ArrayList<T> list = new ArrayList<>();
        try {
            // Gson returns null for null or empty input, replacing the empty list; a syntax error
            // keeps the empty list.
            list = gson.fromJson(json, new ListParameterizedType<>(clz));
        } catch (JsonSyntaxException e) {
            LogUtils.e(e, " JsonUtils toList");
        }
        return list;
    }
}

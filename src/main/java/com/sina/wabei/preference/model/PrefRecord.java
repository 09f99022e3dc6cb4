/*
 * Key and string value pair with a boolean flag and a map of extra string entries, which starts
 * empty.
 */
package com.sina.wabei.preference.model;

import java.util.HashMap;

public class PrefRecord {
    public String key;
    public String value;
    public boolean flag;
    public HashMap<String, String> extras = new HashMap<>();
}

package com.sina.wabei.preference.model;

/**
 * Preference source settings; skipInvalidValues, cacheable and withCommonParams default to true,
 * the other flags to false.
 */
public class PrefConfig {
    public String name;
    public String url;
    public String method;
    public boolean skipInvalidValues = true;
    public boolean strictMode;
    public boolean debug = false;
    public boolean visible;
    public boolean cacheable = true;
    public boolean withCommonParams = true;
    public int commonParamType;
    public String token;
    public String ext;
    public String[] keys;
    public String[] fileKeys;
}

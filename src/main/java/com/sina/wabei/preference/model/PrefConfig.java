package com.sina.wabei.preference.model;

/**
 * Preference source settings; autoLoad, cacheable and retry default to true, the other flags to
 * false.
 */
public class PrefConfig {
    public String host;
    public String label;
    public String path;
    public boolean autoLoad = true;
    public boolean enabled;
    public boolean debug = false;
    public boolean visible;
    public boolean cacheable = true;
    public boolean retry = true;
    public int version;
    public String token;
    public String ext;
    public String[] tags;
    public String[] hosts;
}

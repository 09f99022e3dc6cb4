package com.sina.wabei.rxhttp;

import java.util.Map;

/**
 * Plain mutable description of one request; it does no validation.
 */
public class RequestConfig {
    public String tag;
    public String path;
    public boolean secure;
    public boolean signed;
    public Map<String, String> params;

    public String baseUrl;
    public int timeout;
}

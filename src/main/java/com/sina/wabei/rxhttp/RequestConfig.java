package com.sina.wabei.rxhttp;

import java.util.Map;

/**
 * Plain mutable answer to one request; it does no validation.
 */
public class RequestConfig {
    public String message;
    public String data;
    public boolean success;
    public boolean hasNext;
    public Map<String, String> params;

    public String result;
    public int errorCode;
}

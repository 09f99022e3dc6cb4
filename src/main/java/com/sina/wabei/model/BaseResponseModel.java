package com.sina.wabei.model;

/**
 * Common shape of the server's JSON answers; items holds the payload.
 */
public class BaseResponseModel<T> {
    /**
     * Field names are the JSON keys, so renaming a field changes which key it reads.
     */
    public boolean success;
    public int error_code;
    public String message;
    public T items;
    public boolean next;
}

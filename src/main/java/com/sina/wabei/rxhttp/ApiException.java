/*
 * Checked exception carrying an error type string and numeric code with its message, plus, from
 * the second constructor only, the RequestConfig answer it came from; all fields are public and
 * mutable.
 */
package com.sina.wabei.rxhttp;

public class ApiException extends Exception {
    public String errorType;
    public int errorCode;
    public RequestConfig response;

    public ApiException(String message, String errorType, int errorCode) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public ApiException(RequestConfig response, String message, String errorType, int errorCode) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.response = response;
    }

}

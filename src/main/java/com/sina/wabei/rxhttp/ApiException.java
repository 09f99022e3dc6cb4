package com.sina.wabei.rxhttp;

/**
 * Request failure carrying a type string, a numeric code and, optionally, the config of the failed
 * request.
 */
public class ApiException extends Exception {
    public String errorType;
    public int errorCode;
    public RequestConfig response;

    public ApiException(String exception, String exceptionType, int errorCode) {
        super(exception);
        errorType = exceptionType;
        this.errorCode = errorCode;
    }

    /**
     * Use this form when the failed request's config should travel with the error.
     */
    public ApiException(RequestConfig response, String exception, String exceptionType, int errorCode) {
        super(exception);
        errorType = exceptionType;
        this.errorCode = errorCode;
        this.response = response;
    }

}

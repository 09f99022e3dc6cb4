/*
 * Stand-in for the QQ open SDK's UiError (com.tencent.tauth, Tencent's QQ sign-in and share SDK,
 * not served by any registry): the error IUiListener.onError is given.
 */
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}

/*
 * Stand-in for the GDT (Tencent Guangdiantong) ad SDK's AdError (com.qq.e, not served by any
 * registry): why no ad was given.
 */
package com.qq.e.comm.util;

public class AdError {

    private final String mErrorMsg;

    public AdError(String errorMsg) {
        mErrorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }
}

/*
 * Callback told whether an operation succeeded, with an ApiException describing a failure.
 */
package com.sina.wabei.rxhttp;

public interface ResultCallback {
    void call(boolean success, ApiException error);
}

package com.sina.wabei.rxhttp;

import android.support.v4.app.Fragment;

import rx.functions.Action1;

/**
 * Named requests made for a fragment: results and errors are dropped once it is no longer added.
 */
public class RequestExecutor {

    /**
     * isAdded is checked when the answer arrives, so a fragment detached in the meantime gets no
     * callback; onError may be null.
     */
    public static void requestObject(Fragment host, String name, Action1<RequestConfig> onSuccess, ResultCallback onError, Object... params) {
        RequestHelper2.requestObject(name, config -> {
            if (host.isAdded()) {
                onSuccess.call(config);
            }
        }, (hasNoError, e) -> {
            if (onError != null && host.isAdded()) {
                onError.call(hasNoError, e);
            }
        }, null, params);
    }
}

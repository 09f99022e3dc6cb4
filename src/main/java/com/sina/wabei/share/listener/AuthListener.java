/*
 * Reports an auth result: a value on success, or a failure with a cancel flag.
 */
package com.sina.wabei.share.listener;

public interface AuthListener<T> {
    void onComplete(T t);

    void onFail(boolean cancel ,Exception e);
}

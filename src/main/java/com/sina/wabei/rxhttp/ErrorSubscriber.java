/*
 * RxJava error action that turns any Throwable into an ApiException, stores it, and passes it to
 * the subclass's onResult.
 */
package com.sina.wabei.rxhttp;

public abstract class ErrorSubscriber implements rx.functions.Action1 {
    private ApiException error;

    @Override
    public void call(Object o) {
        // The cast assumes the action only receives Throwables, as in an error callback.
        handleError((Throwable) o);
    }

    public void handleError(Throwable throwable) {
        if (throwable instanceof ApiException) {
            error = (ApiException) throwable;
            // error was just set, so hasNoError() passes false on both paths.
            onResult(hasNoError(), error);
        } else {
            // A non-API failure is wrapped with code -1 and stored like an API error.
            error = new ApiException(throwable.getMessage(), "OTHER_ERROR", -1);
            onResult(hasNoError(), error);
        }
    }

    public abstract void onResult(boolean hasNoError, ApiException e);

    public boolean hasNoError() {
        return null == error;
    }
}

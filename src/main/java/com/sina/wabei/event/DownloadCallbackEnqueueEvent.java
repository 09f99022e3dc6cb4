package com.sina.wabei.event;

import com.sina.wabei.rxhttp.download.DownloadEnqueueListener;

public class DownloadCallbackEnqueueEvent {

    public String url;
    public DownloadEnqueueListener okDownloadEnqueueListener;

    /**
     * Pairs a download URL with the listener to be told when it is enqueued; both fields stay
     * public and mutable after construction.
     */
    public DownloadCallbackEnqueueEvent(String url, DownloadEnqueueListener okDownloadEnqueueListener) {
        this.url = url;
        this.okDownloadEnqueueListener = okDownloadEnqueueListener;
    }
}

/*
 * Holds a download's url, target path and state. DownloadManager reads and sets these from its own
 * thread and from callers' threads. The builder is the way to create one.
 */
package com.sina.wabei.rxhttp.download;

import okhttp3.Call;

/**
 * One download of url into filePath. A request is used once: after cancel it stays cancelled.
 */
public class DownloadRequest {

    public static final int STATUS_RUNNING = 0;
    public static final int STATUS_STOPPED = 1;
    public static final int STATUS_FAILED = 2;

    private final String url;
    private final String filePath;

    /**
     * A new request starts as stopped. Enqueue sets it to running, and it becomes stopped on
     * completion or cancel, or failed on an error.
     */
    private volatile int status = STATUS_STOPPED;
    private volatile boolean cancelled;
    /** The running HTTP call, so that cancel can break a blocked read. */
    volatile Call call;

    private DownloadRequest(String url, String filePath) {
        this.url = url;
        this.filePath = filePath;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Package-private so that state is changed from within this package. The volatile fields let
     * any thread read it without locking.
     */
    void setStatus(int status) {
        this.status = status;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public static class DownloadRequestBuilder {
        private String url;
        private String filePath;

        public DownloadRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public DownloadRequestBuilder filePath(String filePath) {
            this.filePath = filePath;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, filePath);
        }
    }
}

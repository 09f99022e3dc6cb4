/*
 * Lets callers pass an anonymous subclass to DownloadManager that handles only some events; any
 * callback left alone ignores its event.
 */
package com.sina.wabei.rxhttp.download;

/**
 * DownloadEnqueueListener with empty bodies; override only what is needed.
 */
public class DownloadListener implements DownloadEnqueueListener {

    /**
     * DownloadManager passes 0 here.
     */
    @Override
    public void onStart(int configChanges) {
    }

    /**
     * Runs on the download thread.
     */
    @Override
    public void onProgress(int progress, long downloadedBytes, long totalBytes) {
    }

    @Override
    public void onPending() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(DownloadError error) {
    }
}

package com.sina.wabei.rxhttp.download;

/**
 * Callbacks of one download; DownloadManager calls them on its download thread.
 */
public interface DownloadEnqueueListener {

    /**
     * DownloadManager always passes 0 here; onStart begins a fresh download, while onResume begins
     * a continued one.
     */
    void onStart(int configChanges);

    /**
     * progress is a percentage of totalBytes (0 when the size is unknown, totalBytes is then -1).
     */
    void onProgress(int progress, long downloadedBytes, long totalBytes);

    void onPending();

    void onResume();

    void onStop();

    void onComplete();

    void onError(DownloadError error);
}

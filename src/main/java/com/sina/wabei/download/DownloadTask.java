/*
 * Mutable record kept in DownSerivce.runningTasks per app id. It holds the request and callback
 * needed to cancel the download, byte counts updated on progress, and an enqueue listener attached
 * later.
 */
package com.sina.wabei.download;

import com.sina.wabei.rxhttp.download.DownloadEnqueueListener;
import com.sina.wabei.rxhttp.download.DownloadListener;
import com.sina.wabei.rxhttp.download.DownloadRequest;

public class DownloadTask {

    public String url;
    public long totalBytes;
    public long downloadedBytes;
    public DownloadRequest request;
    public DownloadListener callback;
    public DownloadEnqueueListener enqueueListener;

    public DownloadTask(String url, DownloadRequest request, DownloadListener callback) {
        this.url = url;
        this.request = request;
        this.callback = callback;
    }

}

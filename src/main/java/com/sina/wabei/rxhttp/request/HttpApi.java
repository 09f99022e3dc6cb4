/*
 * Network layer contract: request and upload return observables that emit a parsed RequestConfig,
 * and download starts a file download that reports through the given listener.
 */
package com.sina.wabei.rxhttp.request;

import android.util.Pair;

import com.sina.wabei.rxhttp.NetMethod;
import com.sina.wabei.rxhttp.RequestConfig;
import com.sina.wabei.rxhttp.download.DownloadEnqueueListener;

import java.io.File;
import java.util.ArrayList;

import rx.Observable;

public interface HttpApi {

    Observable<RequestConfig> request(String url, @NetMethod.Method String method, ArrayList<Pair<String, String>> formParts);

    Observable<RequestConfig> upload(String name, Object[] params, File[] files);

    void download(String url, File path, DownloadEnqueueListener listener);
}

/*
 * Implements HttpApi with one shared OkHttp client. upload looks up a named PrefConfig, and
 * request builds one from a URL and a list of pairs. Both check the network on each subscription,
 * failing with "NO_NETWORK" and code -1, and then call executeRequest. executeRequest builds
 * either a GET URL or a multipart POST body, enqueues the call and parses the JSON reply into a
 * RequestConfig, which it emits or turns into an ApiException. download skips the client and hands
 * the URL and target path to DownloadManager.
 */
package com.sina.wabei.rxhttp.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.orhanobut.logger.Logger;
import com.sina.wabei.App;
import com.sina.wabei.preference.model.PrefConfig;
import com.sina.wabei.preference.preference.ConfigManager;
import com.sina.wabei.rxhttp.ApiException;
import com.sina.wabei.rxhttp.NetMethod;
import com.sina.wabei.rxhttp.RequestConfig;
import com.sina.wabei.rxhttp.RequestHelper;
import com.sina.wabei.rxhttp.RequestHelper2;
import com.sina.wabei.rxhttp.SchedulerTransformer;
import com.sina.wabei.rxhttp.download.DownloadEnqueueListener;
import com.sina.wabei.rxhttp.download.DownloadManager;
import com.sina.wabei.rxhttp.download.DownloadRequest;
import com.sina.wabei.util.JsonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;

public class DefaultHttpApi implements HttpApi {
    /**
     * Every file part is sent with this media type, whatever the file really holds.
     */
    private static final MediaType IMAGE_TYPE = MediaType.parse("image/*");

    /**
     * Static, so every DefaultHttpApi instance shares one connection pool and the same timeouts
     * (30 s read, 10 s write and connect). Because CookieInterceptor is a network interceptor, it
     * runs on each response that comes off the network, redirects included.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
        .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
        .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
        .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
        .addNetworkInterceptor(new CookieInterceptor())
        .build();

    @Override
    public Observable<RequestConfig> upload(String name, final Object[] params, final File[] files) {
        // The lambda runs once per subscription, so subscribing twice sends the request twice.
        return Observable.<RequestConfig>create(subscriber -> {
            if (!RequestHelper2.isNetworkAvailable()) {
                subscriber.onError(new ApiException(null, "NO_NETWORK", -1));
                return;
            }

            // The config is looked up by name at subscribe time, not when upload is called.
            final PrefConfig config = ConfigManager.get().getNetInfo(name);
            executeRequest(subscriber, config, params, files);

        }).compose(SchedulerTransformer.applySchedulers());
    }

    /**
     * Builds the request described by the config and enqueues it.
     */
    private void executeRequest(final Subscriber<? super RequestConfig> subscriber, final PrefConfig config, final Object[] params,
                                     File[] files) {
        final Request.Builder builder = new Request.Builder();
        final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // paramList is also captured by the callbacks below, which append it to the URL they log.
        final ArrayList<Pair<String, String>> paramList = RequestHelper.buildParams(config, params);

        // The method comes from config.method: only the exact string "post" gives POST, and any
        // other value, including null, gives GET.
        String requestUrl = RequestHelper.resolveUrl(config.url, 1, RequestHelper.baseUrl);
        String method;
        if ("post".equals(config.method)) {
            method = "post";
        } else {
            method = "get";
        }

        //添加通用参
        if (config != null && config.visible) {
            // Common parameters travel as HTTP headers, and only for visible configs.
            ArrayList<Pair<String, String>> tempParam = RequestHelper.getCommonParams();
            for (int i = 0; i < tempParam.size(); i++) {
                builder.addHeader(tempParam.get(i).first, tempParam.get(i).second);
            }
        }

        //设置请求参数
        if (paramList != null && !paramList.isEmpty()) {
            if (config != null && config.visible) {
                // The whole list is encoded into one string sent under the single key "p": in the
                // URL for GET, or as one form part for POST.
                final String paramsString = RequestHelper.encodeParams(paramList);

                if ("get".equals(method)) {
                    //GET
                    requestUrl = requestUrl + "p" + "=" + paramsString;
                } else if ("post".equals(method)) {
                    //POST
                    multipartBuilder.addFormDataPart("p", paramsString);

                    // Files are paired with config.fileKeys by index; a null tag, or a tag past the
                    // end of files, adds no part.
                    if (files != null && config.fileKeys != null) {
                        final String[] picTags = config.fileKeys;
                        if (picTags != null && files != null) {
                            int picTagLength = picTags.length;
                            for (int i = 0; i < picTagLength; i++) {
                                if (picTags[i] != null && i < files.length) {
                                    // Example: fileKeys {"avatar", null, "cover"} with two files
                                    // adds only an "avatar" part for files[0]. Index 1 has a null
                                    // tag, and index 2 is past the end of files.
                                    multipartBuilder.addFormDataPart(picTags[i], files[i].getName(), RequestBody.create(IMAGE_TYPE, files[i]));
                                }
                            }
                        }
                    }
                }
            } else {
                // Without visible, GET appends each pair as a query parameter. POST builds its
                // parts in addFormParts from the raw params, not from paramList alone.
                if ("get".equals(method)) {
                    requestUrl = RequestHelper.appendQueryParams(requestUrl, paramList);
                } else if ("post".equals(method)) {
                    addFormParts(config, params, files, paramList, multipartBuilder);
                }
            }
        }

        //执行请求
        builder.tag(config.name);
        // GET needs no body call, since Request.Builder defaults to GET.
        if ("post".equals(method)) {
            builder.url(requestUrl);
            builder.post(multipartBuilder.build());
        } else {
            builder.url(requestUrl);
        }

        // requestUrl is reassigned above, so the anonymous callback needs this final copy.
        final String ref = requestUrl;
        // enqueue returns at once. OkHttp calls onFailure or onResponse later on one of its own
        // threads, and the subscriber is signalled from there.
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.t("RxOKHttp").d("url: " + RequestHelper.appendQueryParams(ref, paramList));
                Logger.t("RxOKHttp").d("failure: " + e.toString());
                Logger.t("RxOKHttp").e(e, e.getMessage());

                logResult(config, 0, ref, e.getMessage(), paramList);
                // A transport failure such as a timeout or refused connection carries code 0 and
                // the exception message.
                ApiException apiException = new ApiException(e.getMessage(), "onFailure", 0);
                subscriber.onError(apiException);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = new String();
                try {
                    ResponseBody body = response.body();
                    InputStream inputStream = body.byteStream();
                    // readLine drops line breaks, so a multi-line body is joined into one line. A
                    // read error is only logged and leaves whatever was read so far.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }
                } catch (Exception e) {
                    Logger.t("RxOKHttp").e(e, "onResponse()");
                } finally {
                    // Closing in finally releases the connection even when reading throws.
                    response.close();
                }

                if (paramList != null) {
                    Logger.t("RxOKHttp").i("url: " + RequestHelper.appendQueryParams(ref, paramList));
                } else {
                    Logger.t("RxOKHttp").i("url: " + ref);
                }
                Logger.t("RxOKHttp").json(result);

                RequestConfig requestConfig = new RequestConfig();
                // There are three outcomes. An empty body fails with "Request_Fail" and code 1. A
                // body that yields no map entries fails with "No_Data" and code 200001. Otherwise
                // the fields below are filled.
                if (!TextUtils.isEmpty(result)) {
                    Map<String, String> params = JsonUtils.toMap(result);
                    if (params != null && !params.isEmpty()) {
                        requestConfig.result = result;
                        requestConfig.params = params;
                        // Boolean.valueOf(String) is true only for "true" in any letter case, so a
                        // missing or other "success" value counts as failure. "next" is read the
                        // same way.
                        final Boolean successful = Boolean.valueOf(params.get("success"));
                        requestConfig.success = successful;
                        requestConfig.errorCode = JsonUtils.toInt(params.get("error_code"));
                        requestConfig.hasNext = Boolean.valueOf(params.get("next"));
                        // data keeps the "items" value as it came from the map, left for the
                        // caller to parse.
                        requestConfig.data = params.get("items");
                        // "next_time" takes priority over "message"; the message is also the error
                        // message.
                        requestConfig.message = TextUtils.isEmpty(params.get("next_time")) ? params.get("message") : params.get("next_time");

                        // With config.debug set, a false "success" is still passed to onNext;
                        // request() always sets debug, so its callers have to check success
                        // themselves.
                        if (!successful && !config.debug) {
                            logResult(config, 0, ref, result, paramList);
                            ApiException apiException = new ApiException(requestConfig, result, requestConfig.message, requestConfig.errorCode);
                            subscriber.onError(apiException);
                        } else {
                            subscriber.onNext(requestConfig);
                            logResult(config, 1, ref, result, paramList);
                        }
                    } else {
                        logResult(config, 0, ref, result, paramList);
                        ApiException apiException = new ApiException(requestConfig, result, "No_Data", 200001);
                        subscriber.onError(apiException);
                    }
                } else {
                    logResult(config, 0, ref, result, paramList);
                    ApiException apiException = new ApiException(requestConfig, result, "Request_Fail", 1);
                    subscriber.onError(apiException);
                }

                subscriber.onCompleted();

                cancelRequests(config.name);
            }
        });
    }

    /**
     * Adds form parts in three groups, in this order: config.keys paired with params by index,
     * then the pairs in list (only when cacheable), then files paired with fileKeys by index. A
     * null key, or a key past the end of params, adds nothing.
     */
    private void addFormParts(PrefConfig config, Object[] params, File[] files, ArrayList<Pair<String, String>> list, MultipartBody.Builder builder) {
        final String[] paramTags = config.keys;
        if (paramTags != null && params != null) {
            int paramLength = paramTags.length;
            for (int i = 0; i < paramLength; i++) {
                if (paramTags[i] != null && i < params.length) {
                    // With skipInvalidValues, a null value or one whose text is "-1" is left out.
                    // Keys {"page", "uid"} with params {1, -1} add only page=1.
                    if (config.skipInvalidValues) {
                        if (params[i] != null && !"-1".equals(params[i].toString())) {
                            builder.addFormDataPart(paramTags[i], params[i].toString());
                        }
                    } else {
                        builder.addFormDataPart(paramTags[i], params[i].toString());
                    }
                }
            }
        }

        // request() sets cacheable to false, so configs made there skip this group.
        if (config.cacheable && list != null) {
            int localLength = list.size();
            for (int i = 0; i < localLength; i++) {
                final Pair<String, String> pair = list.get(i);
                String localKey = pair.first;
                String localVal = pair.second;
                if (config.skipInvalidValues) {
                    if (localVal != null && !"-1".equals(localVal))
                        builder.addFormDataPart(localKey, localVal);
                } else {
                    builder.addFormDataPart(localKey, localVal);
                }
            }
        }


        if (files != null && config.fileKeys != null) {
            final String[] picTags = config.fileKeys;
            if (picTags != null && files != null) {
                int picTagLength = picTags.length;
                for (int i = 0; i < picTagLength; i++) {
                    if (picTags[i] != null && i < files.length) {
                        builder.addFormDataPart(picTags[i], files[i].getName(), RequestBody.create(IMAGE_TYPE, files[i]));
                    }
                }
            }
        }
    }

    /**
     * Builds a config for the given url and form parts and executes it.
     */
    @Override
    public Observable<RequestConfig> request(String url, @NetMethod.Method String method, ArrayList<Pair<String, String>> list) {
        // Turns the list of pairs into parallel keys and params arrays, so the order of the form
        // parts follows the list; duplicate keys are all sent.
        final Object[] params;
        // Each call gets a fresh config. skipInvalidValues false sends every value as given, and
        // cacheable false limits addFormParts to the keys and params built below.
        PrefConfig config = new PrefConfig();
        config.skipInvalidValues = false;
        config.cacheable = false;
        config.debug = true;
        config.url = url;
        // Only the exact string "get" gives GET; "GET", null or anything else becomes POST.
        if ("get".equals(method))
            config.method = "get";
        else {
            config.method = "post";
        }

        if (list == null || list.isEmpty()) {
            // An empty or null list leaves config.keys unset and params null, so addFormParts adds
            // no key/value parts.
            params = null;
        } else {
            final int len = list.size();
            config.keys = new String[len];
            params = new Object[len];
            for (int i = 0; i < len; i++) {
                final Pair<String, String> pair = list.get(i);
                config.keys[i] = pair.first;
                params[i] = pair.second;
            }
        }

        // The arrays are built once, when request is called. The network check and the call itself
        // happen on each subscription.
        return Observable.<RequestConfig>create(new Observable.OnSubscribe<RequestConfig>() {
            @Override
            public void call(Subscriber<? super RequestConfig> subscriber) {
                if (!RequestHelper2.isNetworkAvailable()) {
                    subscriber.onError(new ApiException(null, "NO_NETWORK", -1));
                    return;
                }

                // No files are passed, so this path never adds file parts.
                executeRequest(subscriber, config, params, null);
            }
        }).compose(SchedulerTransformer.applySchedulers());
    }

    @Override
    public void download(String url, final File path, DownloadEnqueueListener listener) {
        // An empty URL or a null path returns without calling the listener.
        if (TextUtils.isEmpty(url) || path == null)
            return;

        final Context context = App.getAppContext();
        final DownloadRequest request = new DownloadRequest.DownloadRequestBuilder()
                .url(url)
                .filePath(path.getAbsolutePath())
                .build();
        DownloadManager.getInstance(context).enqueue(true, request, listener);
    }

    public void cancelRequests(String host) {
    }

    private void logResult(PrefConfig config, int status, String url, String response, ArrayList<Pair<String, String>> params) {
    }
}

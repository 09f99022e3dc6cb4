/*
 * Builds one Retrofit service on first use, with the app's base URL, Gson for bodies and RxJava
 * call adapters so that service methods can return Observables.
 */
package com.sina.wabei.rxhttp;

import com.sina.wabei.AppConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit-built ApiService of the app.
 */
public class ApiClient {

    /**
     * volatile, so the double-checked lock in getInstance never hands out a half-built client.
     */
    private static volatile ApiClient instance;

    private final ApiService service;

    private ApiClient() {
        // The "/" is appended because Retrofit rejects a base URL whose path does not end in a
        // slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.getBaseUrl() + "/")
                .client(new OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        service = retrofit.create(ApiService.class);
    }

    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    public ApiService getService() {
        return service;
    }
}

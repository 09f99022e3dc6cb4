/*
 * Reads the stored ad config on a background thread and delivers it on the main thread, and
 * declares callback types for inserting ads into lists.
 */
package com.sina.wabei.ad;

import android.util.Pair;

import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.util.JsonUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 广告帮助类
 */
public class AdUtils {

    /**
     * Same as the two-argument form with no failure callback, so errors are dropped.
     */
    public static void loadAd(Action1<AdConfigNew> successBack) {
        loadAd(successBack, null);
    }

    /**
     * Does nothing when successBack is null. The JSON under Preference key 10 is parsed into
     * AdConfigNew on an io thread, and the result is handed to successBack on the main thread.
     */
    public static void loadAd(Action1<AdConfigNew> successBack, final Runnable failBack) {
        if (null != successBack) {
            Observable.create(new Observable.OnSubscribe<AdConfigNew>() {

                @Override
                public void call(Subscriber<? super AdConfigNew> subscriber) {
                    AdConfigNew acn = JsonUtils.fromJson(Preference.getString(10), AdConfigNew.class);
                    if (null != acn)
                        subscriber.onNext(acn);
                    else {
                        // When parsing yields null the value is still passed on, so successBack
                        // must accept null; failBack runs only when the stream reports an error.
                        subscriber.onNext(null);
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(acn -> successBack.call(acn), e -> {
                if (null != failBack) {
                    failBack.run();
                }
            });
        }

    }

    public interface AddBackAdListener<T> {
        void addAd(int index, T t);
    }

    public interface AddBackAdListener2<T> {
        void addAd(List<Pair<Integer, T>> ts);
    }

    public enum AdType {
        SPLASH,
        BANNEL,
        WALL,
        EXIT,
        BAIDU_FLOWAD, TENCENT_FLOWAD
    }


}

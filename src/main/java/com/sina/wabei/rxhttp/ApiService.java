/*
 * Retrofit service whose two GET methods take the full request URL as an argument and return
 * RxJava 1 Observables of the parsed response models.
 */
package com.sina.wabei.rxhttp;

import com.sina.wabei.model.BaseResponseModel;
import com.sina.wabei.model.BottomTabEntance;
import com.sina.wabei.share.AnimalsResponse;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    rx.Observable<AnimalsResponse> getAnimals(@Url String url);

    @GET
    rx.Observable<BaseResponseModel<ArrayList<BottomTabEntance>>> getBottomTabs(@Url String url);
}

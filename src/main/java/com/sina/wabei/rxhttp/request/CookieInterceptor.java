/*
 * Saves cookies from HTTP responses: as a network interceptor on DefaultHttpApi's shared client,
 * it sees every response that client receives and writes the Set-Cookie headers to shared
 * preferences under "cookie_value", replacing the value stored before.
 */
package com.sina.wabei.rxhttp.request;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.sina.wabei.preference.store.SpUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CookieInterceptor implements Interceptor {
	// Stores all Set-Cookie headers of a response, joined by '|'
	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Response response = chain.proceed(request);
		if (response != null && !response.headers("Set-Cookie").isEmpty()) {
			StringBuilder stringBuilder = new StringBuilder();
			for (String header : response.headers("Set-Cookie")) {
				stringBuilder.append(header);
				// Each header gets a trailing separator, so headers "a=1" and "b=2" are stored as
				// "a=1|b=2|".
				stringBuilder.append("|");
			}
			String cookies = stringBuilder.toString();
			Logger.i("cookies----> received");
			if (!TextUtils.isEmpty(cookies)) {
				SpUtil.putString("cookie_value", cookies);
			}
		}
		return response;
	}
}

/*
 * Stand-in for the GDT (Tencent Guangdiantong) ad SDK's AbstractResponse (com.qq.e, not served by
 * any registry), the base S2SSResponse extends: the raw bytes of an Apache HttpClient response.
 */
package com.qq.e.comm.net.rr;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

public class AbstractResponse {

    private final HttpResponse mResponse;

    public AbstractResponse(HttpResponse response, HttpUriRequest request) {
        mResponse = response;
    }

    public byte[] getBytesContent() throws IllegalStateException, IOException {
        return EntityUtils.toByteArray(mResponse.getEntity());
    }
}

/*
 * Under Robolectric, checks that a second WebCookieManager.init leaves the context from the first,
 * and that a cookie set for a URL comes back for that URL. It also checks that S2SSResponse
 * returns exactly the bytes of its response entity.
 */
package com.sina.wabei;

import android.app.Activity;
import android.app.Application;

import com.baidu.mobads.openad.cookie.WebCookieManager;
import com.qq.e.comm.net.rr.S2SSResponse;
import com.sina.wabei.ui.MoreActivity;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The ad SDK pieces in the tree (WebView cookies, server-to-server response bytes). */
@RunWith(RobolectricTestRunner.class)
public class AdPiecesTest {

    @Test
    public void webCookieManagerKeepsFirstContextAndRoundTripsCookies() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Activity later = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The context is a static field, so it is cleared first to keep init calls from other
        // tests from deciding the result.
        WebCookieManager.context = null;
        WebCookieManager.init(application);
        WebCookieManager.init(later);
        assertSame(application, WebCookieManager.context);

        WebCookieManager cookies = new WebCookieManager();
        cookies.setCookie2("http://ads.example", "uid=42");
        // The returned cookie string is the failure message, so a failed run shows what came back.
        assertTrue(cookies.getCookie2("http://ads.example"), cookies.getCookie2("http://ads.example").contains("uid=42"));
    }

    @Test
    public void s2sResponseGivesTheEntityBytes() throws Exception {
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        byte[] body = {1, 2, 3, 'a', 'd'};
        response.setEntity(new ByteArrayEntity(body));
        // assertArrayEquals compares length and every byte in order.
        assertArrayEquals(body, new S2SSResponse(response, new HttpGet("http://ads.example/s2s")).getBytesContent());
    }
}

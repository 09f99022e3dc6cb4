/*
 * Stand-in for the Baidu Mobads SDK's cookie interface (com.baidu.mobads, not served by any
 * registry) that WebCookieManager implements.
 */
package com.baidu.mobads.openad.cookie;

public interface CookieBridge {

    void setCookie2(String urlHost, String cookie);

    void removeExpiredCookies();

    String getCookie2(String urlHost);
}

package com.sina.wabei;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sina.wabei.preference.preference.Preference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the server stand-in that named requests (Preference 13) and absolute urls (JVM proxy) reach,
 * and the network the platform reports.
 */
public final class TestServer {

    private TestServer() {
    }

    /** Starts a server answering from its queue (server.enqueue) and points the app at it. */
    public static MockWebServer start() throws IOException {
        return start(null);
    }

    /** Starts a server answering through dispatcher (null: from its queue) and points the app at it. */
    public static MockWebServer start(Dispatcher dispatcher) throws IOException {
        MockWebServer server = new MockWebServer();
        if (dispatcher != null) {
            server.setDispatcher(dispatcher);
        }
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        Preference.setString(13, server.url("").toString().replaceAll("/$", ""));
        return server;
    }

    public static void stop(MockWebServer server) throws IOException {
        // The proxy is cleared before shutdown so later code does not route through a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    /** A success answer in the server's JSON shape carrying items. */
    public static MockResponse json(String items) {
        // items goes in unquoted, so it must already be JSON: an object, an array or null.
        return new MockResponse().setBody("{\"success\":true,\"error_code\":0,\"message\":\"ok\",\"items\":" + items + ",\"next\":false}");
    }

    /** Makes the platform report a connected network of this type (ConnectivityManager.TYPE_*), or none for -1. */
    public static void setNetwork(int type) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        // Any negative type leaves info null, so no network is active.
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                    NetworkInfo.State.CONNECTED);
            // Robolectric's instance has no type name; the platform's NetworkInfo carries it.
            ReflectionHelpers.setField(info, "mTypeName", ConnectivityManager.getNetworkTypeName(type));
        }
        shadowOf(manager).setActiveNetworkInfo(info);
    }
}

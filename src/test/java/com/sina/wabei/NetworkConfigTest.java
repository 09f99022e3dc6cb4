/*
 * Checks that connectivity broadcasts reaching the running MainActivity make the app fetch five
 * config endpoints from a MockWebServer and store the answers in Preference under numbered keys.
 * It also checks that NetEvent is posted only when the network type really changes. The dispatcher
 * records every request path and answers each config path with a fixed JSON items body. Tests
 * build the activity with start(), drive the receiver with setNetwork plus broadcast(), and check
 * the recorded paths with requested(). tearDown destroys the activity and waits for requests to
 * stop arriving before it stops the server.
 */
package com.sina.wabei;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sina.wabei.event.NetEvent;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.receiver.NetStatusReceiver;
import com.sina.wabei.ui.home.MainActivity;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.sina.wabei.TestServer.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A connectivity broadcast reaches MainActivity's NetStatusReceiver; App fetches the server's settings. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConfigTest {

    /**
     * Sent inside items as a JSON string, not an object, so the value stored under key 10 is
     * expected to be exactly this text.
     */
    private static final String AD = "{\"open\":1,\"type\":\"gdt\"}";
    private static final String PROMO = "{\"image\":\"http://img.example/p.png\",\"show_type\":1,\"type\":0}";

    private MockWebServer server;
    /**
     * Synchronized because the dispatcher adds from server threads while the test thread reads;
     * requested() also locks it while iterating.
     */
    private final List<String> paths = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set only by start(); it stays null in a test that never builds the activity, and tearDown
     * then skips the lifecycle teardown.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // dispatch runs on MockWebServer's own threads, once per request, and also serves requests
        // from applications left over by earlier tests.
        server = TestServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                paths.add(path);
                // Any path not matched below gets the literal items value null.
                String items = "null";
                if (path.startsWith("/api/config/app")) {
                    // quote turns AD and PROMO into JSON string values, so the body reads
                    // {"10":"{\"open\":1,...}","128":"{\"image\":...}"}.
                    items = "{\"10\":" + quote(AD) + ",\"128\":" + quote(PROMO) + "}";
                } else if (path.startsWith("/api/config/switches")) {
                    // Numbers 1 and 0; the test expects keys 129 and 7 to read true and 126 to
                    // read false.
                    items = "{\"129\":1,\"126\":0,\"7\":1}";
                } else if (path.startsWith("/api/config/times")) {
                    // Epoch milliseconds, read back with getLong(121).
                    items = "{\"121\":1500000000000}";
                } else if (path.startsWith("/api/config/urls")) {
                    items = "{\"49\":\"http://urls.example/wx\"}";
                } else if (path.startsWith("/api/config/tabs")) {
                    // The test expects this array back as text under key 136, with its url and
                    // title fields intact.
                    items = "[{\"type\":0,\"id\":1,\"title\":\"宠物\"},{\"type\":1,\"id\":2,\"title\":\"网页\",\"url\":\"http://web.example/t\"}]";
                }
                return TestServer.json(items);
            }
        });
        // The receiver keeps the last network in a static field: start as a fresh process does.
        NetStatusReceiver.lastNetType = 0;
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Takes the activity through its teardown lifecycle before the server goes away.
            controller.pause().stop().destroy();
        }
        // Earlier tests' applications stay on the process-wide bus and fetch too: let them finish here.
        int seen;
        // Samples the count, sleeps 300 ms and repeats until no request arrived during a sleep;
        // for example, counts of 4 and then 5 loop again, and 5 and then 5 stop.
        do {
            seen = server.getRequestCount();
            Thread.sleep(300);
        } while (server.getRequestCount() != seen);
        TestServer.stop(server);
    }

    @Test
    public void networkChangeFetchesServerSettingsIntoPreference() {
        // Seeded true so that the assertFalse further down proves the switch value 0 from the
        // server overwrote it.
        Preference.setBoolean(126, true);
        setNetwork(ConnectivityManager.TYPE_WIFI);
        start();
        broadcast();
        // lastNetType was reset in setUp, so this first broadcast only records the network and
        // must not start a fetch.
        assertFalse(requested("/api/config/"));

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        broadcast();
        // The stored values appear asynchronously, so wait until a value from every endpoint is
        // present before asserting.
        Await.until("settings stored", () -> Preference.getString(136) != null && Preference.getString(128) != null
                && Preference.getLong(121) > 0 && Preference.getString(49) != null && Preference.getBoolean(129));
        assertTrue(requested("/api/config/app") && requested("/api/config/switches")
                && requested("/api/config/times") && requested("/api/config/urls") && requested("/api/config/tabs"));
        assertEquals(AD, Preference.getString(10));
        assertEquals(PROMO, Preference.getString(128));
        assertTrue(Preference.getBoolean(7));
        assertFalse(Preference.getBoolean(126));
        assertEquals(1500000000000L, Preference.getLong(121));
        assertEquals("http://urls.example/wx", Preference.getString(49));
        String tabs = Preference.getString(136);
        // Passing tabs as the message shows the stored text if the check fails.
        assertTrue(tabs, tabs.contains("\"url\":\"http://web.example/t\"") && tabs.contains("\"title\":\"宠物\""));
    }

    @Test
    public void receiverPostsOnlyOnRealChanges() {
        start();
        NetEvents events = new NetEvents();
        // Registered on the shared bus only inside the try; the finally block removes it so later
        // tests do not keep counting into it.
        BusProvider.regist(events);
        try {
            setNetwork(ConnectivityManager.TYPE_WIFI);
            broadcast();
            assertEquals("first broadcast only seeds", 0, events.count);
            setNetwork(ConnectivityManager.TYPE_MOBILE);
            broadcast();
            assertEquals("wifi -> mobile", 1, events.count);
            broadcast();
            assertEquals("mobile -> mobile", 1, events.count);
            // -1 stands for no network here, which the receiver treats as a change from mobile.
            setNetwork(-1);
            broadcast();
            assertEquals("mobile -> none", 2, events.count);
            setNetwork(ConnectivityManager.TYPE_WIFI);
            broadcast();
            assertEquals("none -> wifi", 3, events.count);
        } finally {
            BusProvider.unregist(events);
        }
    }

    /**
     * Counts every NetEvent the bus delivers to it.
     */
    public static class NetEvents {
        int count;

        @Subscribe
        public void on(NetEvent event) {
            count++;
        }
    }

    private void start() {
        // setup() runs the activity through create, start and resume; idling the main looper then
        // runs whatever that posted.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prefix match, so a path with anything after the prefix (for example a query) still counts.
     */
    private boolean requested(String prefix) {
        synchronized (paths) {
            for (String path : paths) {
                if (path.startsWith(prefix)) return true;
            }
        }
        return false;
    }

    private static void broadcast() {
        // The broadcast is delivered through the main looper, so idling it makes the receiver run
        // before this method returns.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String quote(String json) {
        // Escapes only double quotes, which is enough for AD and PROMO because neither contains a
        // backslash.
        return "\"" + json.replace("\"", "\\\"") + "\"";
    }
}

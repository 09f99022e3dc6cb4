/*
 * Builds MainActivity with a MockWebServer that answers every request with
 * TestServer.json("null"). It checks how the bottom TabHost is built from the tab list stored
 * under preference key 136: which entries become tabs, which fragment each one shows, switching by
 * click or by SelectPageEvent on the bus, sliding the bar away on MenuStatusChangeEvent, and
 * restoring from saved state. Another test hands package added and removed intents to the
 * manifest's AppInstallReceiver and collects the AppInstallEvents it posts. Every activity made
 * through start is kept so that tearDown can destroy it.
 */
package com.sina.wabei;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sina.wabei.event.AppInstallEvent;
import com.sina.wabei.event.MenuStatusChangeEvent;
import com.sina.wabei.event.SelectPageEvent;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.receiver.AppInstallReceiver;
import com.sina.wabei.ui.LiveWallpapersFragment;
import com.sina.wabei.ui.WebViewFragment;
import com.sina.wabei.ui.home.MainActivity;
import com.sina.wabei.widget.TabHost;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bottom tabs and package broadcasts, through the launcher MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MockWebServer server;
    /**
     * Kept so tearDown can destroy each activity, and so a test can recreate the one it started.
     */
    private final List<ActivityController<MainActivity>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Pet list (absolute url, through the proxy) and named requests answer "nothing new".
        server = TestServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return TestServer.json("null");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // MainActivity stays on the process-wide bus until destroyed.
        for (ActivityController<MainActivity> controller : controllers) {
            // pause and stop run before destroy, in the order the framework uses.
            controller.pause().stop().destroy();
        }
        TestServer.stop(server);
    }

    @Test
    public void storedTabsBuildTheBarAndSwitchFragments() {
        // Of these four entries, type 0 and the type 1 entry with a url become tabs. The type 2
        // entry and the type 1 entry without a url do not, which leaves two tabs titled from the
        // first and third entries.
        Preference.setString(136, "[{\"type\":0,\"id\":1,\"title\":\"宠物\"},"
                + "{\"type\":2,\"id\":4,\"title\":\"未知\",\"url\":\"http://web.example/other\"},"
                + "{\"type\":1,\"id\":2,\"title\":\"网页\",\"url\":\"http://web.example/tab\"},"
                + "{\"type\":1,\"id\":3,\"title\":\"无地址\"}]");
        MainActivity activity = start();
        TabHost bar = activity.findViewById(R.id.th_home_tab);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(2, bar.getChildCount());
        assertEquals("宠物", title(bar, 0));
        assertEquals("网页", title(bar, 1));
        // Fragment tags are the class name plus the tab index, so the web fragment on the second
        // tab is WebViewFragment1.
        Fragment pets = fragment(activity, "LiveWallpapersFragment0");
        assertTrue(pets instanceof LiveWallpapersFragment);
        assertTrue(pets.isVisible());

        bar.getChildAt(1).performClick();
        idle();
        Fragment web = fragment(activity, "WebViewFragment1");
        assertTrue(web instanceof WebViewFragment);
        // The entry's url reaches the fragment as its "url" argument.
        assertEquals("http://web.example/tab", web.getArguments().getString("url"));
        assertTrue(web.isVisible());
        assertTrue(pets.isHidden());

        // A SelectPageEvent selects by index just as a click does, and it hides the other fragment
        // rather than removing it.
        BusProvider.post(new SelectPageEvent(0));
        idle();
        assertTrue(bar.getChildAt(0).isSelected());
        assertTrue(pets.isVisible());
        assertTrue(web.isHidden());

        // back on the web tab, its own url is loaded again
        WebView page = web.getView().findViewById(R.id.webview);
        // Loading a different page first proves that reselecting the tab loads its url again,
        // rather than the check passing on the first load.
        page.loadUrl("about:blank");
        bar.getChildAt(1).performClick();
        Await.until("web tab reloaded", () -> "http://web.example/tab".equals(shadowOf(page).getLastLoadedUrl()));
        BusProvider.post(new SelectPageEvent(0));
        idle();

        // The bar must have a height, or the translation checks below would compare zero with
        // zero.
        assertTrue(bar.getHeight() > 0);
        BusProvider.post(new MenuStatusChangeEvent(true));
        // Two seconds of looper time lets the slide finish. true moves the bar down by its full
        // height and false brings it back to 0, each within half a pixel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5f);
        BusProvider.post(new MenuStatusChangeEvent(false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, bar.getTranslationY(), 0.5f);

        // re-created from saved state on the web tab: one fragment a tab, and only the checked one shows
        bar.getChildAt(1).performClick();
        idle();
        // recreate saves state and builds a new instance on the same controller, so the new
        // activity is read back from it.
        controllers.get(0).recreate();
        idle();
        MainActivity again = controllers.get(0).get();
        List<Fragment> all = again.getSupportFragmentManager().getFragments();
        // Counting the fragments in the container catches restored fragments added a second time:
        // exactly 2 are expected, one per tab.
        assertEquals(all.toString(), 2, all.stream().filter(f -> f != null && f.getId() == R.id.container).count());
        assertTrue(fragment(again, "LiveWallpapersFragment0").isVisible());
        assertTrue(fragment(again, "WebViewFragment1").isHidden());
    }

    @Test
    public void oneTabHidesTheBarAndUnreadableTabsFallBackToDefaults() {
        // A single entry still builds its tab, but the bar is hidden.
        Preference.setString(136, "[{\"type\":0,\"id\":1,\"title\":\"宠物\"}]");
        TabHost single = start().findViewById(R.id.th_home_tab);
        assertEquals(1, single.getChildCount());
        assertEquals(View.GONE, single.getVisibility());

        // The defaults' web entries carry no url, so only the pet list remains: nothing to switch.
        Preference.setString(136, "{not a list");
        // Each start builds a fresh activity; the earlier one stays in controllers until tearDown.
        MainActivity activity = start();
        TabHost bar = activity.findViewById(R.id.th_home_tab);
        assertEquals(1, bar.getChildCount());
        assertEquals("桌面宠物", title(bar, 0));
        assertTrue(fragment(activity, "LiveWallpapersFragment0").isVisible());
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void packageBroadcastsReachTheBusThroughTheManifestReceiver() {
        start();
        Application app = RuntimeEnvironment.getApplication();
        // The package: Uri carries the name x.y, which later appears in each event.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:x.y"));
        // The manifest declares the receiver for package broadcasts (action and "package" data).
        List<ResolveInfo> declared = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, declared.size());
        assertEquals(AppInstallReceiver.class.getName(), declared.get(0).activityInfo.name);
        // Robolectric registers manifest receivers by action only, so a broadcast with data does not
        // match them in sendBroadcast: hand the intents to the instance it registered from the manifest.
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(added);
        assertEquals(1, receivers.size());
        BroadcastReceiver receiver = receivers.get(0);
        assertTrue(receiver instanceof AppInstallReceiver);

        // The subscriber is registered only around the broadcasts and unregistered in finally, so
        // a failure cannot leave it on the shared bus.
        InstallEvents events = new InstallEvents();
        BusProvider.regist(events);
        try {
            receiver.onReceive(app, added);
            receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:x.y")));
            // Draining the main looper delivers anything posted there before the events are
            // counted.
            idle();
        } finally {
            BusProvider.unregist(events);
        }
        // Two events arrive in delivery order, each with the intent's action and the package name
        // from the Uri.
        assertEquals(2, events.received.size());
        assertEquals(Intent.ACTION_PACKAGE_ADDED, events.received.get(0).action);
        assertEquals("x.y", events.received.get(0).packageName);
        assertEquals(Intent.ACTION_PACKAGE_REMOVED, events.received.get(1).action);
        assertEquals("x.y", events.received.get(1).packageName);
    }

    /**
     * Collects AppInstallEvents from the bus in the order they arrive.
     */
    public static class InstallEvents {
        final List<AppInstallEvent> received = new ArrayList<>();

        @Subscribe
        public void on(AppInstallEvent event) {
            received.add(event);
        }
    }

    /**
     * setup runs create through resume. Idling afterwards lets anything posted to the main looper
     * during startup run before the test inspects views.
     */
    private MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    private static Fragment fragment(MainActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String title(TabHost bar, int index) {
        return ((TextView) bar.getChildAt(index)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Tests MainActivity's pet grid and banner. The list cached under "animals_cache" shows at once,
 * and the server's home answer then replaces it and is written back to the cache. An empty answer
 * hides the banner but keeps both the cached pets and the cache, an answer arriving after the
 * activity is destroyed changes nothing, and a banner click opens its URL in MoreActivity. The
 * dispatcher holds every home request on a latch until the test opens it, so the cached state can
 * be checked before any answer exists. It then records the request line and Host header and
 * answers with whatever homeAnswer holds at that moment. names() renders each grid row through the
 * adapter and checks the row text against its Pet.
 */
package com.sina.wabei;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sina.wabei.model.Pet;
import com.sina.wabei.preference.store.SpUtil;
import com.sina.wabei.share.AnimalsResponse;
import com.sina.wabei.ui.MoreActivity;
import com.sina.wabei.ui.WebViewFragment;
import com.sina.wabei.ui.home.MainActivity;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.widget.bgabanner.BGABanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pet list (cache, server answer, cache write) and banner click. */
@RunWith(RobolectricTestRunner.class)
public class PetListTest {

    /**
     * One banner with task_id 77 and record_time "01:30", and two pets. The click test expects
     * record_time as the int 90, which is 1 × 60 + 30.
     */
    static final String HOME = "{\"success\":true,\"error_code\":0,\"message\":\"ok\",\"next\":false,\"items\":{"
            + "\"banner_list\":[{\"task_id\":\"77\",\"image\":\"http://api.example/img/b.png\","
            + "\"url\":\"http://h5.example/act?id=1\",\"record_time\":\"01:30\"}],"
            + "\"list\":[{\"id\":1,\"name\":\"Cat\",\"zipurl\":\"http://api.example/zip/cat.zip\"},"
            + "{\"id\":2,\"name\":\"Dog\",\"zipurl\":\"http://api.example/zip/dog.zip\"}]}}";
    /**
     * A single pet named Cached and no banner list; tests compare the cache against this exact
     * text.
     */
    static final String CACHED = "{\"success\":true,\"error_code\":0,\"items\":{\"list\":[{\"id\":9,\"name\":\"Cached\"}]}}";

    private MockWebServer server;
    private final List<String> homeRequests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test thread swaps the answer while the dispatcher thread reads it.
     */
    private volatile MockResponse homeAnswer = new MockResponse().setBody(HOME);
    /**
     * Opened once per test. After the countdown, every later home request passes straight through,
     * including the second activity's request in the first test.
     */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getRequestLine().contains("api.example/app/index/home")) {
                    // Waits before recording. homeRequests therefore only grows after the gate
                    // opens, while server.getRequestCount() counts the request as soon as it
                    // arrives.
                    gate.await(10, TimeUnit.SECONDS);
                    homeRequests.add(request.getRequestLine() + " " + request.getHeader("Host"));
                    return homeAnswer;
                }
                // Every other request fails with 404.
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    @Test
    public void showsCacheAtOnceThenServerPetsAndBannerAndCachesThemForNextStart() {
        // Stored before the activity is built, so it is there for the first read.
        SpUtil.putString("animals_cache", CACHED);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridView);
        // The gate is still closed, so only the cached list can be showing.
        assertEquals("[Cached]", names(grid));

        gate.countDown();
        // The rows change only once the answer has been handled, so the test polls.
        Await.until("server pets", () -> grid.getCount() == 2);
        assertEquals("[Cat, Dog]", names(grid));
        assertEquals(1, homeRequests.size());
        assertTrue(homeRequests.get(0), homeRequests.get(0).startsWith("GET http://api.example/app/index/home "));
        BGABanner banner = activity.findViewById(R.id.banner_guide_content);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, bannerPager(banner).getAdapter().getCount());

        // The cache may be written after the grid updates, so this is awaited separately.
        Await.until("cache written", () -> SpUtil.getString("animals_cache").contains("Dog"));
        AnimalsResponse cached = JsonUtils.fromJson(SpUtil.getString("animals_cache"), AnimalsResponse.class);
        assertEquals("Dog", cached.items.list.get(1).name);
        assertEquals("http://h5.example/act?id=1", cached.items.banner_list.get(0).url);

        // next start: the server fails, the list cached above is what shows
        homeAnswer = new MockResponse().setResponseCode(500);
        // A fresh activity whose 500 answer must leave the grid showing the pets cached from the
        // first answer.
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until("second request", () -> homeRequests.size() == 2);
        assertEquals("[Cat, Dog]", names(again.findViewById(R.id.gridView)));
    }

    @Test
    public void emptyAnswerHidesBannerAndKeepsCachedPetsAndCache() {
        // Opened first so the request is answered without waiting.
        gate.countDown();
        SpUtil.putString("animals_cache", CACHED);
        homeAnswer = new MockResponse().setBody("{\"success\":true,\"error_code\":0,\"message\":\"ok\",\"next\":false,"
                + "\"items\":{\"banner_list\":[],\"list\":[]}}");
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BGABanner banner = activity.findViewById(R.id.banner_guide_content);
        // The banner turning GONE is the sign that the empty answer was handled.
        Await.until("answer handled", () -> banner.getVisibility() == View.GONE);
        assertEquals("[Cached]", names(activity.findViewById(R.id.gridView)));
        // Exact equality shows the empty list was not written over the cache.
        assertEquals(CACHED, SpUtil.getString("animals_cache"));
    }

    @Test
    public void answerAfterLeavingTheScreenIsDropped() throws Exception {
        SpUtil.putString("animals_cache", CACHED);
        // The lazy regex cuts from the first banner object up to its closing "}]", leaving
        // "banner_list":[] while keeping both pets.
        homeAnswer = new MockResponse().setBody(HOME.replaceFirst("\\[\\{\"task_id.*?\\}\\]", "[]"));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        GridView grid = controller.get().findViewById(R.id.gridView);
        // Polls the server's count because homeRequests stays empty while the gate is closed.
        Await.until("request sent", () -> server.getRequestCount() == 1);
        // Destroyed while the request is still held, so the answer arrives only afterwards.
        controller.pause().stop().destroy();
        gate.countDown();
        Await.until("request answered", () -> homeRequests.size() == 1);
        // The sleep gives the answer time to reach the app, and idling then runs any work it
        // posted to the main thread; the grid must still hold only the cached pet.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getCount());
        assertEquals("Cached", ((Pet) grid.getItemAtPosition(0)).name);
    }

    @Test
    public void bannerClickOpensItsUrlInWebViewFragment() {
        gate.countDown();
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BGABanner banner = activity.findViewById(R.id.banner_guide_content);
        Await.until("banner", () -> bannerPager(banner).getAdapter() != null);
        ViewGroup pager = bannerPager(banner);
        // Clicks the first page of the banner's pager.
        assertTrue(pager.getChildAt(0).performClick());

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(WebViewFragment.class.getName(), started.getStringExtra(MoreActivity.CLASS_TAG));
        assertEquals("http://h5.example/act?id=1", started.getStringExtra("url"));
        assertEquals("77", started.getStringExtra("task_id"));
        // "01:30" from HOME arrives as 90.
        assertEquals(90, started.getIntExtra("record_time", -1));
    }

    private static android.support.v4.view.ViewPager bannerPager(BGABanner banner) {
        // The test relies on the banner's first child being its ViewPager; any other child would
        // make the cast fail.
        return (android.support.v4.view.ViewPager) banner.getChildAt(0);
    }

    /** The names the grid's rows show. */
    static String names(GridView grid) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < grid.getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position.
            View row = grid.getAdapter().getView(i, null, grid);
            out.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.animal_name)).getText());
            // Each row's label must equal the name of the Pet at that position.
            assertEquals(((Pet) grid.getItemAtPosition(i)).name, ((TextView) row.findViewById(R.id.animal_name)).getText().toString());
        }
        return out.append("]").toString();
    }
}

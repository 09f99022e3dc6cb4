/*
 * Drives the image viewer under Robolectric against a local MockWebServer. setUp encodes a small
 * PNG in memory, starts a dispatcher that serves it only at /img/cat.png and answers 404
 * everywhere else, and marks external storage as mounted; tearDown stops the server. Each test
 * launches the viewer through open with the urls, position and optional show extras, then reads
 * the counter text and the save button. The first test pages through three images that never load
 * and checks that saving is refused; the second waits for cat.png to load, saves it, and checks
 * the file, notification and toast.
 */
package com.sina.wabei;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.sina.wabei.ui.WebImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image viewer (WebImageActivity) and saving an image to the gallery folder. */
@RunWith(RobolectricTestRunner.class)
public class WebImageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    /**
     * Encoded in setUp for each test and served as the body for /img/cat.png; the dispatcher
     * closure reads this field on the server's thread.
     */
    private byte[] png;

    @Before
    public void setUp() throws Exception {
        // A 16x12 ARGB bitmap compressed to PNG at quality 100 gives a real, decodable image body
        // for the viewer to show and save.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        // With a dispatcher, every request goes through dispatch instead of the queue, so a path
        // gets the same answer however many times the viewer asks for it.
        server = TestServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // only cat.png exists; the other pictures are missing (no bitmap ever loads for them)
                return request.getPath().equals("/img/cat.png")
                        ? new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(png))
                        : new MockResponse().setResponseCode(404);
            }
        });
        // The save test writes under Environment.getExternalStorageDirectory, so storage is
        // reported as mounted before any activity starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        // Clears http.proxyHost and http.proxyPort before shutdown, so a later test does not route
        // through this server's closed port.
        TestServer.stop(server);
    }

    /**
     * Builds the Intent with the extras urls and position; show is only added when non-null, so
     * null leaves the viewer to its default for that extra. setup runs create, start and resume
     * and returns the live activity.
     */
    private WebImageActivity open(String[] urls, int position, Boolean show) {
        Intent intent = new Intent(app, WebImageActivity.class).putExtra("urls", urls).putExtra("position", position);
        if (show != null) intent.putExtra("show", show);
        return Robolectric.buildActivity(WebImageActivity.class, intent).setup().get();
    }

    private static String counter(WebImageActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_count)).getText().toString();
    }

    @Test
    public void pagesWithCounterFromPositionAndSaveWaitsForBitmap() {
        String[] urls = {server.url("/img/1.png").toString(), server.url("/img/2.png").toString(),
                server.url("/img/3.png").toString()};
        // Opening three urls at position 1: the pager starts on index 1, and the counter shows
        // position+1 over the count, giving 2/3.
        WebImageActivity activity = open(urls, 1, null);
        ViewPager pager = activity.findViewById(R.id.vp_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter(activity));
        pager.setCurrentItem(2);
        assertEquals("3/3", counter(activity));
        pager.setCurrentItem(0);
        assertEquals("1/3", counter(activity));

        View save = activity.findViewById(R.id.tv_down);
        assertEquals(View.VISIBLE, save.getVisibility());
        // None of 1.png to 3.png exists, so no bitmap loads; the click must end in the
        // image_loaded toast rather than a file, and the wait allows for the toast arriving from a
        // posted task.
        save.performClick();
        Await.until("not loaded yet", () -> app.getString(R.string.image_loaded).equals(ShadowToast.getTextOfLatestToast()));

        // With show=false the save button is GONE for the same list of urls.
        assertEquals(View.GONE, open(urls, 0, false).findViewById(R.id.tv_down).getVisibility());
    }

    @Test
    public void saveWritesLoadedImageIntoAppImageFolderAndNotifies() {
        WebImageActivity activity = open(new String[]{server.url("/img/cat.png").toString()}, 0, true);
        assertEquals("1/1", counter(activity));
        // The progress bar going GONE is taken as the sign that the bitmap arrived; clicking save
        // earlier would take the not-loaded path checked in the first test.
        Await.until("image loaded", () -> {
            View progress = activity.findViewById(R.id.pb_image_progress);
            return progress != null && progress.getVisibility() == View.GONE;
        });

        activity.findViewById(R.id.tv_down).performClick();
        // Expected folder is the external storage root plus app name plus /image/; listFiles
        // returns null if it was never created, and the assertion message then names the path.
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/image/");
        File[] saved = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        assertNotNull(folder + " missing", saved);
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the notification posted with id 789; its content intent must open the
        // saved file with ACTION_VIEW.
        Notification notification = shadowOf(nm).getNotification(789);
        assertNotNull(notification);
        Intent view = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(saved[0]), view.getData());
        Await.until("saved toast", () -> app.getString(R.string.download_image_suc).equals(ShadowToast.getTextOfLatestToast()));
    }
}

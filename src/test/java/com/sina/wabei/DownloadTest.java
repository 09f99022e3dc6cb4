/*
 * Drives the download code against a local MockWebServer, with TestServer.setNetwork choosing the
 * connection type the app sees. One test checks DownloadHelper.start's branch for each network:
 * Wi-Fi starts DownSerivce at once, mobile asks first, and no network offers settings. Two tests
 * start the service by hand from the intent the helper produced, post a Recorder as the progress
 * listener through the EventBus, and wait with Await for notifications and callbacks that arrive
 * across threads. The last test checks path naming, Range-based resume of a partial temp file and
 * HTTP error reporting through DownloadManager directly.
 */
package com.sina.wabei;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.sina.wabei.download.DownSerivce;
import com.sina.wabei.download.DownloadHelper;
import com.sina.wabei.event.DownloadCallbackEnqueueEvent;
import com.sina.wabei.model.SpreadApp;
import com.sina.wabei.preference.preference.PreferenceManager;
import com.sina.wabei.rxhttp.download.DownloadError;
import com.sina.wabei.rxhttp.download.DownloadListener;
import com.sina.wabei.rxhttp.download.DownloadManager;
import com.sina.wabei.rxhttp.download.DownloadRequest;
import com.sina.wabei.ui.MoreActivity;
import com.sina.wabei.util.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static com.sina.wabei.TestServer.setNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DownloadHelper's network choice, DownSerivce running a real download, and DownloadManager's rules. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private MockWebServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
        // Every test begins on Wi-Fi, the network on which DownloadHelper.start launches the
        // service without asking.
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    /**
     * Only the id and the url matter here. The id keys the notification and
     * DownSerivce.runningTasks, and the url decides the download and temp paths.
     */
    private static SpreadApp apk(int id, String url) {
        return new SpreadApp(id, "Game", "", null, null, url, "com.example.game", 0, 0);
    }

    /** Records the callbacks a caller's enqueue listener (a progress dialog) receives. */
    private static class Recorder extends DownloadListener {
        /**
         * A concurrent list, because callbacks may be added from another thread while Await reads
         * the list on the test thread.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        @Override public void onStart(int configChanges) { calls.add("onStart"); }
        @Override public void onProgress(int progress, long done, long total) { calls.add("onProgress"); }
        @Override public void onResume() { calls.add("onResume"); }
        @Override public void onStop() { calls.add("onStop"); }
        @Override public void onComplete() { calls.add("onComplete"); }
        /**
         * The error code goes into the entry, so the 404 case can be checked as the exact string
         * "onError 404".
         */
        @Override public void onError(DownloadError error) { calls.add("onError " + error.getCode()); }
    }

    /**
     * The bytes are all zero, since only the length is checked: 64 KB becomes both the expected
     * file size and the notification's progress max.
     */
    private static Buffer body(int size) {
        return new Buffer().write(new byte[size]);
    }

    @Test
    public void startAsksAccordingToTheNetwork() {
        Activity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        SpreadApp spreadApp = apk(11, "http://api.example/files/wifi.apk");

        // On Wi-Fi no dialog is shown: the service intent starts at once and carries the SpreadApp
        // as its "app" extra.
        DownloadHelper.start(activity, spreadApp);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownSerivce.class.getName(), started.getComponent().getClassName());
        assertEquals(spreadApp.url, ((SpreadApp) started.getParcelableExtra("app")).url);

        // On mobile a confirmation comes first, and nothing starts until its positive button is
        // pressed.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        DownloadHelper.start(activity, spreadApp, true, false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.mobel_down_info), shadowOf(confirm).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedService());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent confirmed = shadowOf(app).getNextStartedService();
        assertEquals(spreadApp.url, ((SpreadApp) confirmed.getParcelableExtra("app")).url);
        // The lookup default is true, so this check fails both if the extra is absent and if it is
        // true.
        assertFalse(confirmed.getBooleanExtra("canInterrupt", true));

        // With setNetwork(-1) the helper sees no network and offers airplane-mode settings instead
        // of downloading. Its positive button opens those settings and starts no service.
        setNetwork(-1);
        DownloadHelper.start(activity, spreadApp);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_network_info), shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void serviceDownloadsWithProgressRenamesAndOpensInstall() throws Exception {
        // The 300 ms header delay lets the service attach the listener posted on the bus before
        // any bytes arrive. The body then comes 8 KB every 100 ms, eight chunks over about 800 ms,
        // so several progress updates are seen.
        server.enqueue(new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS)
                .setBody(body(64 * 1024)).throttleBody(8 * 1024, 100, TimeUnit.MILLISECONDS));
        Activity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        SpreadApp spreadApp = apk(12, "http://api.example/files/x.apk");
        Recorder recorder = new Recorder();

        // As WebViewFragment.downloadApp does: start, then post the progress listener for the url.
        DownloadHelper.start(activity, spreadApp, true, false);
        EventBus.getInstance().post(new DownloadCallbackEnqueueEvent(spreadApp.url, recorder));
        Intent intent = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services by itself, so the captured intent is fed to a
        // controller, with create before startCommand as the framework orders them.
        ServiceController<DownSerivce> service = Robolectric.buildService(DownSerivce.class, intent).create();
        service.startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the SpreadApp id. Once the total is known, the progress max
        // equals the body length, 65536.
        Await.until("a progress notification", () -> {
            Notification n = shadowOf(nm).getNotification(spreadApp.id);
            return n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) > 0
                    && n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 64 * 1024;
        });
        Await.until("listener told complete", () -> recorder.calls.contains("onComplete"));
        assertTrue(recorder.calls.toString(), recorder.calls.contains("onStart") && recorder.calls.contains("onProgress"));

        // The absolute url in the request line shows that the client reached the mock server as an
        // HTTP proxy.
        assertEquals("GET http://api.example/files/x.apk HTTP/1.1", server.takeRequest().getRequestLine());
        // On completion the temp file has become the download file: all 65536 bytes are there and
        // the temp path no longer exists.
        File done = new File(DownloadHelper.getDownloadPath(spreadApp.url));
        assertEquals(64 * 1024, done.length());
        assertFalse(new File(DownloadHelper.getTempPath(spreadApp.url)).exists());
        // Completion then opens the package installer on the finished file and clears the
        // notification.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(done.getAbsolutePath(), install.getData().getPath());
        assertNull(shadowOf(nm).getNotification(spreadApp.id));
        service.destroy();
    }

    @Test
    public void cancelStopsTheRunningDownload() {
        // The headers wait until the service has attached the listener (on the main looper), as above.
        server.enqueue(new MockResponse().setHeadersDelay(300, TimeUnit.MILLISECONDS)
                .setBody(body(200 * 1024)).throttleBody(4 * 1024, 2, TimeUnit.SECONDS));
        Activity activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        SpreadApp spreadApp = apk(13, "http://api.example/files/slow.apk");
        Recorder recorder = new Recorder();

        DownloadHelper.start(activity, spreadApp, true, false);
        EventBus.getInstance().post(new DownloadCallbackEnqueueEvent(spreadApp.url, recorder));
        ServiceController<DownSerivce> service =
                Robolectric.buildService(DownSerivce.class, shadowOf(app).getNextStartedService()).create();
        service.startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancel while the download waits for its next chunk (the first 4 KB are written).
        Await.until("download running", () -> {
            Notification n = shadowOf(nm).getNotification(spreadApp.id);
            // Exactly 4096 means one chunk is written and the next is at least two seconds away.
            return recorder.calls.contains("onProgress") && n != null && n.extras.getInt(Notification.EXTRA_PROGRESS) == 4096;
        });

        // Cancelling also goes through a service intent flagged "cancel". The test delivers it to
        // the same service instance as its second start command.
        DownloadHelper.cancelDownload(activity, spreadApp);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertTrue(cancel.getBooleanExtra("cancel", false));
        service.withIntent(cancel).startCommand(0, 2);
        Await.until("listener told stop", () -> recorder.calls.contains("onStop"));

        // After the stop, the notification and the running-task entry are gone, no finished file
        // exists, and no installer was opened.
        assertNull(shadowOf(nm).getNotification(spreadApp.id));
        assertNull(DownSerivce.runningTasks.get(spreadApp.id));
        assertFalse(recorder.calls.contains("onComplete"));
        assertFalse(new File(DownloadHelper.getDownloadPath(spreadApp.url)).exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        service.destroy();
    }

    @Test
    public void pathRulesResumeWithRangeAndHttpError() throws Exception {
        // The final name is the url's hashCode, an underscore and the text after the last slash,
        // so the ".mp4" in an earlier segment does not matter. The temp name is the hashCode plus
        // ".wkd".
        String url = "http://api.example/a.mp4/files/Game_1.apk";
        assertEquals(new File(PreferenceManager.downFile, url.hashCode() + "_Game_1.apk").getAbsolutePath(),
                DownloadHelper.getDownloadPath(url));
        assertEquals(new File(PreferenceManager.downFile, url.hashCode() + ".wkd").getAbsolutePath(),
                DownloadHelper.getTempPath(url));
        // A url ending in download?id=3 gives no download path, and an empty url gives no temp
        // path.
        assertNull(DownloadHelper.getDownloadPath("http://api.example/download?id=3"));
        assertNull(DownloadHelper.getTempPath(""));

        // A partial temp file is continued with a Range request; a 206 answer is appended.
        File temp = new File(DownloadHelper.getTempPath("http://api.example/files/resume.zip"));
        // The download directory may not exist yet in a fresh test sandbox.
        temp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write("hello ".getBytes("UTF-8"));
        }
        // A 206 Partial Content answer is appended to what is already on disk rather than
        // restarting the file.
        server.enqueue(new MockResponse().setResponseCode(206).setBody("world"));
        Recorder resumed = new Recorder();
        DownloadManager.getInstance(app).enqueue(true, new DownloadRequest.DownloadRequestBuilder()
                .url("http://api.example/files/resume.zip").filePath(temp.getAbsolutePath()).build(), resumed);
        Await.until("resumed download done", () -> resumed.calls.contains("onComplete"));
        // The six bytes already written ("hello ") give an open-ended Range starting at byte 6.
        // The listener hears onResume instead of onStart.
        assertEquals("bytes=6-", server.takeRequest().getHeader("Range"));
        assertEquals("hello world", new String(Files.readAllBytes(temp.toPath()), "UTF-8"));
        assertTrue(resumed.calls.contains("onResume") && !resumed.calls.contains("onStart"));

        // A 404 produces a single onError carrying the status code, no start or progress
        // callbacks, and no temp file left behind.
        server.enqueue(new MockResponse().setResponseCode(404));
        Recorder failed = new Recorder();
        File missing = new File(DownloadHelper.getTempPath("http://api.example/files/missing.zip"));
        DownloadManager.getInstance(app).enqueue(true, new DownloadRequest.DownloadRequestBuilder()
                .url("http://api.example/files/missing.zip").filePath(missing.getAbsolutePath()).build(), failed);
        Await.until("error reported", () -> !failed.calls.isEmpty());
        assertEquals("[onError 404]", failed.calls.toString());
        assertFalse(missing.exists());
        // The request was still made before the error was reported.
        assertNotNull(server.takeRequest());
    }
}

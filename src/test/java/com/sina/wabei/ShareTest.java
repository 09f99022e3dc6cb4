/*
 * Exercises sharing under Robolectric, with a MoreActivity as host and a mock web server to
 * receive reports. ShareUtils builds explicit intents for the WeChat share screens and starts them
 * from the activity, and the test reads them back from its shadow. reportShare and failed sign-ins
 * post an upload_share multipart form that takeUpload and part pick apart. AuthorizeManager
 * creates TencentImpl and WeixinImpl objects and caches them per class and app id only when asked.
 * QQAuthListener turns QQ replies into onComplete or onFail calls.
 */
package com.sina.wabei;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.share.AuthorizeManager;
import com.sina.wabei.share.BaseAuthorize;
import com.sina.wabei.share.impl.TencentImpl;
import com.sina.wabei.share.impl.WeixinImpl;
import com.sina.wabei.share.listener.AuthListener;
import com.sina.wabei.share.listener.QQAuthListener;
import com.sina.wabei.ui.MoreActivity;
import com.sina.wabei.util.FileUtils;
import com.sina.wabei.util.ShareUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing to WeChat by intent, share reports, and QQ / WeChat sign-in through AuthorizeManager. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private MockWebServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // setup runs the activity up to resumed, so it can start intents that its shadow records.
        activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    /** The first value of a multipart form field. */
    private static String part(String body, String name) {
        // Matches the line ending in name="...", skips any further header lines up to the blank
        // line, and captures the first value line; a multi-line value is cut at its first line
        // break, and a missing field gives null.
        Matcher m = Pattern.compile("name=\"" + name + "\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)\r\n").matcher(body);
        return m.find() ? m.group(1) : null;
    }

    private String takeUpload() throws InterruptedException {
        // Waits at most 10 seconds; null then means no upload arrived, and the assert fails with a
        // readable message.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("upload_share not sent", request);
        assertEquals("POST", request.getMethod());
        assertEquals("/api/share/upload", request.getRequestUrl().encodedPath());
        return request.getBody().readUtf8();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call yields the next one,
        // and null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sharesStartWeChatScreensWithActionTypeAndExtras() throws Exception {
        Uri one = Uri.parse("file:///sdcard/a.jpg");
        Uri two = Uri.parse("file:///sdcard/b.jpg");

        // The shared text is the fourth constructor value, a line break, then the url; with both
        // null it becomes the invite_des string followed by a line break.
        ShareUtils.shareTextToWeChat(activity, new ShareInfo("http://api.example/s/1", "t", null, "快来玩"));
        Intent text = nextStarted();
        assertEquals("com.tencent.mm", text.getComponent().getPackageName());
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", text.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertEquals("text/*", text.getType());
        assertEquals("快来玩\nhttp://api.example/s/1", text.getStringExtra(Intent.EXTRA_TEXT));
        ShareUtils.shareTextToWeChat(activity, new ShareInfo(null, "t", null, null));
        assertEquals(activity.getString(R.string.invite_des) + "\n", nextStarted().getStringExtra(Intent.EXTRA_TEXT));

        // One image goes as ACTION_SEND with a single EXTRA_STREAM, two go as ACTION_SEND_MULTIPLE
        // with a list, and an empty list starts nothing.
        ShareUtils.shareImagesToWeChat(activity, new ArrayList<>(Arrays.asList(one)));
        Intent single = nextStarted();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", single.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, single.getAction());
        assertEquals("image/*", single.getType());
        assertEquals(one, single.getParcelableExtra(Intent.EXTRA_STREAM));
        ShareUtils.shareImagesToWeChat(activity, new ArrayList<>(Arrays.asList(one, two)));
        Intent multiple = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.getAction());
        assertEquals(Arrays.asList(one, two), multiple.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        ShareUtils.shareImagesToWeChat(activity, new ArrayList<>());
        assertNull("no images: nothing opens", nextStarted());

        // The timeline share puts the caption under the Kdescription extra, and after starting it
        // shows open_wx_circle_hint as a toast.
        ShareUtils.shareImagesToTimeline(activity, "看看", new ArrayList<>(Arrays.asList(one, two)));
        Intent timeline = nextStarted();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", timeline.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, timeline.getAction());
        assertEquals("image/*", timeline.getType());
        assertEquals("看看", timeline.getStringExtra("Kdescription"));
        assertEquals(Arrays.asList(one, two), timeline.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        Await.until("timeline hint", () -> activity.getString(R.string.open_wx_circle_hint).equals(ShadowToast.getTextOfLatestToast()));

        // an item's pics and its thumb go out together; the item's own list stays as it was
        ShareInfo item = new ShareInfo("http://api.example/s/2", "t", "http://api.example/thumb.png", "d");
        item.pics = new ArrayList<>(Arrays.asList("http://api.example/pic.png"));
        // Creates empty files named by url hashCode plus .png in the image dir, so the share has
        // local files for both the thumb and the pic.
        for (String url : Arrays.asList(item.thumb, item.pics.get(0))) {
            new File(FileUtils.getImageDir(), url.hashCode() + ".png").createNewFile();
        }
        ShareUtils.shareInfoToWeChat(activity, item);
        // The intent may be started after the call returns, so the test waits for it.
        Await.until("item shared", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(2, nextStarted().getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals(Arrays.asList("http://api.example/pic.png"), item.pics);
        Bitmap thumb = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // bitmapToPngBytes called with false leaves the bitmap usable: it is not recycled after
        // encoding.
        assertTrue(ShareUtils.bitmapToPngBytes(thumb, false).length > 0);
        assertFalse(thumb.isRecycled());

        // WeChat not installed and intents checked: ActivityNotFoundException is caught, nothing opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShareUtils.shareTextToWeChat(activity, new ShareInfo("http://api.example/s/1", "t", null, "x"));
        ShareUtils.shareImagesToWeChat(activity, new ArrayList<>(Arrays.asList(one)));
        ShareUtils.shareImagesToTimeline(activity, null, new ArrayList<>(Arrays.asList(one)));
        assertNull(nextStarted());
    }

    @Test
    public void reportShareSendsUploadShareWithUnknownErrnoWhenEmpty() throws Exception {
        server.enqueue(TestServer.json("null"));
        // The arguments land in channel, share_id, errno and errmsg, in that order.
        ShareUtils.reportShare("1", "s42", "ERR_AUTH", "denied");
        String body = takeUpload();
        assertEquals("1", part(body, "channel"));
        assertEquals("s42", part(body, "share_id"));
        assertEquals("ERR_AUTH", part(body, "errno"));
        assertEquals("denied", part(body, "errmsg"));

        server.enqueue(TestServer.json("null"));
        // An empty errno is replaced with ERR_UNKNOWN before sending.
        ShareUtils.reportShare("3", "s43", "", "oops");
        assertEquals("ERR_UNKNOWN", part(takeUpload(), "errno"));
    }

    @Test
    public void authorizeManagerBuildsImplsAndQqSignInFailsWithReport() throws Exception {
        AuthorizeManager manager = AuthorizeManager.get();
        // Without the cache flag, each getInstance builds a new object.
        BaseAuthorize fresh1 = manager.getInstance(activity, TencentImpl.class, "qq-app");
        BaseAuthorize fresh2 = manager.getInstance(activity, TencentImpl.class, "qq-app");
        assertTrue(fresh1 instanceof TencentImpl);
        assertNotSame("no cache: a new instance each time", fresh1, fresh2);
        // With the flag true, the same class and app id return the cached object, while another
        // app id gets its own.
        BaseAuthorize cached = manager.getInstance(activity, WeixinImpl.class, "wx-app-1", true);
        assertTrue(cached instanceof WeixinImpl);
        assertSame(cached, manager.getInstance(activity, WeixinImpl.class, "wx-app-1", true));
        assertNotSame(cached, manager.getInstance(activity, WeixinImpl.class, "wx-app-2", true));

        List<String> events = new ArrayList<>();
        // The listener logs one line per call, so the order and count of callbacks can be compared
        // against a list.
        AuthListener<JSONObject> listener = new AuthListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject o) {
                events.add("complete " + o.optInt("ret"));
            }

            @Override
            public void onFail(boolean cancel, Exception e) {
                events.add("fail cancel=" + cancel + " e=" + (e != null));
            }
        };
        // QQ sign-in: the QQ service is not here, it answers with an error
        TencentImpl qq = (TencentImpl) fresh1;
        qq.setAuthListener(listener);
        server.enqueue(TestServer.json("null"));
        // The failure arrives before authorize returns, since events is checked straight after; a
        // share report with channel 2 follows.
        qq.authorize(activity);
        assertEquals(Arrays.asList("fail cancel=false e=true"), events);
        assertEquals("2", part(takeUpload(), "channel"));

        // a listener set through the manager reaches the manager's authorize
        events.clear();
        manager.setAuthListener(activity, TencentImpl.class, "qq-app", listener);
        server.enqueue(TestServer.json("null"));
        manager.authorize(activity, TencentImpl.class, "qq-app");
        assertEquals(Arrays.asList("fail cancel=false e=true"), events);
        // Draining this report means the next upload read is the cancel report.
        takeUpload();

        // QQAuthListener rules
        events.clear();
        QQAuthListener qqListener = new QQAuthListener(listener, true);
        // Four replies give three events: ret 0 with an openid completes with ret 0, and of the
        // other three replies two produce a failure without an exception and one produces no
        // callback.
        qqListener.onComplete(new JSONObject("{\"ret\":0,\"openid\":\"o1\"}"));
        qqListener.onComplete(new JSONObject("{\"ret\":100030}"));
        qqListener.onComplete(new JSONObject("{\"openid\":\"o1\"}"));
        qqListener.onComplete("not json");
        assertEquals(Arrays.asList("complete 0", "fail cancel=false e=false", "fail cancel=false e=false"), events);
        events.clear();
        server.enqueue(TestServer.json("null"));
        // onCancel reports cancel=true and also posts a report with errno ERR_USER_CANCEL on
        // channel 2.
        qqListener.onCancel();
        assertEquals(Arrays.asList("fail cancel=true e=false"), events);
        String cancel = takeUpload();
        assertEquals("2", part(cancel, "channel"));
        assertEquals("ERR_USER_CANCEL", part(cancel, "errno"));
    }
}

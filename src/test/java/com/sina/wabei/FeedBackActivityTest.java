/*
 * Runs FeedBackActivity against a MockWebServer whose dispatcher records every request. It answers
 * /api/feedback/list by the page parameter, /api/feedback/send with whatever the test stored under
 * "send", and /api/feedback/read with an empty success; any other path, or an answer not stored
 * yet, gets 404. Helpers build the JSON bodies, search the recorded requests, and force a layout
 * of the RecyclerView so rows can be inspected by adapter position. The tests cover paging older
 * messages on refresh, the end of the history and the offline retry, the send button's length
 * threshold, text and picture posts, and opening the image viewer from a thumbnail.
 */
package com.sina.wabei;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.ui.FeedBackActivity;
import com.sina.wabei.ui.WebImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feedback chat (FeedBackActivity) against the server's feed_back_list / feed_back / read requests. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    /**
     * A concurrent list, since the dispatcher adds to it from MockWebServer's threads while the
     * test thread scans it.
     */
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** feed_back_list answers by page; feed_back echoes what the test puts under "send". */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getRequestUrl().encodedPath();
                String body = null;
                if (path.equals("/api/feedback/list")) {
                    // The key is "page" plus the query value, so page 2 reads "page2". A request
                    // without a page parameter looks up "pagenull" and gets 404.
                    body = answers.get("page" + request.getRequestUrl().queryParameter("page"));
                } else if (path.equals("/api/feedback/send")) {
                    body = answers.get("send");
                } else if (path.equals("/api/feedback/read")) {
                    body = ok("null");
                }
                // A missing answer becomes a 404, so a request the test did not prepare fails
                // instead of waiting.
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        // A user JSON with userid u1 is saved under preference key 15 before any activity is
        // built.
        Preference.setString(15, "{\"userid\":\"u1\",\"nickname\":\"me\"}");
    }

    @After
    public void tearDown() throws Exception {
        TestServer.stop(server);
    }

    /**
     * The success body has error_code 0, the given items and next true.
     */
    private static String ok(String items) {
        return "{\"success\":true,\"error_code\":0,\"message\":\"ok\",\"items\":" + items + ",\"next\":true}";
    }

    /**
     * is_admin 1 marks a message from the other side; the tests expect those on the left and the
     * user's own messages (0) on the right.
     */
    private static String msg(int admin, String content) {
        return "{\"content\":\"" + content + "\",\"nickname\":\"n\",\"is_admin\":" + admin + ",\"is_image\":0}";
    }

    /**
     * An image item: content holds the picture url, is_image is 1, and the size is 640 by 480.
     */
    private static String image(String url) {
        return "{\"content\":\"" + url + "\",\"is_admin\":0,\"is_image\":1,\"width\":640,\"height\":480}";
    }

    /**
     * A null page matches any request to the path.
     */
    private boolean requested(String path, String page) {
        for (RecordedRequest r : requests) {
            if (r.getRequestUrl().encodedPath().equals(path)
                    && (page == null || page.equals(r.getRequestUrl().queryParameter("page")))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the most recent send, since text and pictures go to the same path.
     */
    private RecordedRequest lastSend() {
        RecordedRequest last = null;
        for (RecordedRequest r : requests) {
            if (r.getRequestUrl().encodedPath().equals("/api/feedback/send")) last = r;
        }
        return last;
    }

    /**
     * A RecyclerView binds rows only after layout, so the list is measured and laid out at 1080 by
     * 5000 px before asking for view holders.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView rv = activity.findViewById(R.id.recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private static View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString();
    }

    /** Left layout: the cover sits before the message; right layout: after it. */
    private static boolean onLeft(View row) {
        View cover = row.findViewById(R.id.iv_user_cover);
        return ((ViewGroup) cover.getParent()).indexOfChild(cover) == 0;
    }

    /**
     * Reads the adapter directly, so no layout is needed just to count items.
     */
    private static int count(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    @Test
    public void loadsPagesOlderOnRefreshThenNoMoreAndRetryWithoutNetwork() {
        // Page 1 holds an admin message followed by a user message. They show in that order, the
        // first on the left and the second on the right.
        answers.put("page1", ok("[" + msg(1, "欢迎反馈") + "," + msg(0, "闪退了") + "]"));
        answers.put("page2", ok("[" + msg(0, "第一条") + "]"));
        // Page 3 answers success false with null items, the end case checked below.
        answers.put("page3", "{\"success\":false,\"error_code\":200001,\"message\":\"no more\",\"items\":null,\"next\":false}");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        Await.until("first page shown", () -> count(activity) == 2);
        assertTrue(requested("/api/feedback/list", "1"));
        // After the first page, the activity also sends a read request; only its path is checked.
        Await.until("read status sent", () -> requested("/api/feedback/read", null));
        assertEquals("欢迎反馈", text(row(activity, 0)));
        assertTrue(onLeft(row(activity, 0)));
        assertEquals("闪退了", text(row(activity, 1)));
        assertFalse(onLeft(row(activity, 1)));

        // pull to refresh: the next older page goes in front
        activity.onRefresh();
        // Older messages are put in front: the single page-2 message becomes row 0, and the former
        // row 0 moves to row 1.
        Await.until("older page shown", () -> count(activity) == 3);
        assertTrue(requested("/api/feedback/list", "2"));
        assertEquals("第一条", text(row(activity, 0)));
        assertEquals("欢迎反馈", text(row(activity, 1)));

        // 200001: no more messages, told in the frame
        String loadEnd = activity.getString(R.string.load_end);
        FrameLayout frame = activity.findViewById(R.id.fv_frame);
        activity.onRefresh();
        Await.until("no-more message", () -> {
            for (int i = 0; i < frame.getChildCount(); i++) {
                View child = frame.getChildAt(i);
                if (child instanceof TextView && loadEnd.equals(((TextView) child).getText().toString())) return true;
            }
            return false;
        });
        // Reaching the end adds no rows.
        assertEquals(3, count(activity));

        // no network: retry dialog; retry asks for the same page again
        TestServer.setNetwork(-1);
        activity.onRefresh();
        Await.until("retry dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The network comes back before the click, so the retried request can go out.
        TestServer.setNetwork(ConnectivityManager.TYPE_MOBILE);
        // Clearing the log ensures the page-3 request seen next can only come from the retry.
        requests.clear();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until("retried page 3", () -> requested("/api/feedback/list", "3"));
    }

    @Test
    public void sendIsEnabledFromThreeCharsAndPostsTextThenPicture() throws Exception {
        answers.put("page1", ok("[]"));
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        Await.until("first page asked", () -> requested("/api/feedback/list", "1"));
        EditText editor = activity.findViewById(R.id.et_message_editor);
        View send = activity.findViewById(R.id.tv_message_send);
        // Send stays disabled below three characters: two are not enough, three are.
        assertFalse(send.isEnabled());
        editor.setText("ab");
        assertFalse(send.isEnabled());
        editor.setText("abc");
        assertTrue(send.isEnabled());

        // The server's echo is what gets appended, shown on the right as the user's own message.
        answers.put("send", ok(msg(0, "abc")));
        send.performClick();
        Await.until("message appended", () -> count(activity) == 1);
        RecordedRequest post = lastSend();
        assertEquals("POST", post.getMethod());
        assertEquals("/api/feedback/send", post.getRequestUrl().encodedPath());
        String body = post.getBody().readUtf8();
        // The post is multipart: a "type" part with the value text, then a "content" part with
        // abc.
        assertTrue(body, body.matches("(?s).*name=\"type\".*\r\n\r\ntext\r\n.*name=\"content\".*\r\n\r\nabc\r\n.*"));
        assertEquals("abc", text(row(activity, 0)));
        assertFalse(onLeft(row(activity, 0)));
        // A successful send empties the editor.
        assertEquals("", editor.getText().toString());

        // a picture from the gallery, with a draft in the editor that stays there
        editor.setText("draft");
        // The add button opens the gallery picker for a result. The test answers that result
        // itself with a file Uri to an 8 by 8 PNG in the cache dir.
        activity.findViewById(R.id.iv_feedback_add).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The echo for the picture is an image item whose url points at the mock server.
        answers.put("send", ok(image(server.url("/img/shot.png").toString())));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Await.until("picture appended", () -> count(activity) == 2);
        String upload = lastSend().getBody().readUtf8();
        // The upload has type picture and an image part named after the file, whose Content-Length
        // equals the file size. None of the draft text goes along, and the draft stays in the
        // editor.
        assertTrue(upload, upload.contains("\r\n\r\npicture\r\n"));
        assertTrue(upload, upload.contains("name=\"image\"; filename=\"shot.png\""));
        assertTrue(upload, upload.contains("Content-Length: " + picture.length()));
        assertFalse(upload, upload.contains("draft"));
        assertEquals("draft", editor.getText().toString());
        // A picture row shows the thumbnail and hides the text view.
        View thumbRow = row(activity, 1);
        assertEquals(View.VISIBLE, thumbRow.findViewById(R.id.iv_message_thumb).getVisibility());
        assertEquals(View.GONE, thumbRow.findViewById(R.id.tv_message_content).getVisibility());
    }

    @Test
    public void pictureThumbOpensImageViewerAtItsPosition() {
        String a = server.url("/img/a.png").toString();
        String b = server.url("/img/b.png").toString();
        // The rows are image a, a text message, then image b. Clicking b at adapter position 2
        // passes only the image urls, a then b, so b's position in that array is 1, not 2.
        answers.put("page1", ok("[" + image(a) + "," + msg(1, "收到") + "," + image(b) + "]"));
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        Await.until("page shown", () -> count(activity) == 3);

        row(activity, 2).findViewById(R.id.iv_message_thumb).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertArrayEquals(new String[]{a, b}, viewer.getStringArrayExtra("urls"));
        assertEquals(1, viewer.getIntExtra("position", -1));
        // The lookup default is true, so this check also fails if the "show" extra is absent.
        assertFalse(viewer.getBooleanExtra("show", true));
    }
}

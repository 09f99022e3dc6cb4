/*
 * Drives MainActivity under Robolectric against a mock web server and checks when the promo stored
 * as JSON under Preference 128 appears, and what a click on its image does. Preference 113 ends up
 * holding the image last shown and 121 the time of the last show. The promo's show_type decides
 * whether those two values keep the dialog from showing. Each open() destroys the previous
 * activity before building a new one, and dialogOf matches a showing ActivityDialog to its own
 * activity, so dialogs left by earlier activities are never counted.
 */
package com.sina.wabei;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.ui.WebViewActivity;
import com.sina.wabei.ui.WebViewFragment;
import com.sina.wabei.ui.dialog.ActivityDialog;
import com.sina.wabei.ui.home.MainActivity;
import com.sina.wabei.util.DateFormatter;
import com.sina.wabei.widget.TabHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity shows the new-activity promo stored under Preference 128 and acts on a click. */
@RunWith(RobolectricTestRunner.class)
public class PromoDialogTest {

    private static final String A = "http://img.example/a.png";
    private static final String B = "http://img.example/b.png";

    private MockWebServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A single dispatcher answers every path with a JSON null body, so the order and number of
        // the activity's startup requests do not matter.
        server = TestServer.start(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return TestServer.json("null");
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        close();
        TestServer.stop(server);
    }

    @Test
    public void alwaysShownPromoOpensItsUrlOnClick() {
        // show_type 1 shows the dialog even though 113 already holds this same image, unlike
        // show_type 0 below.
        Preference.setString(128, promo(A, 1, 6));
        Preference.setString(113, A);
        MainActivity activity = open();
        ActivityDialog dialog = awaitDialog(activity);
        dialog.findViewById(R.id.imageView).performClick();
        idle();
        // The click dismisses the dialog and starts WebViewActivity hosting WebViewFragment, using
        // the promo url with a channel query parameter appended.
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(WebViewFragment.class.getName(), started.getStringExtra("class"));
        assertTrue(started.getStringExtra("url"), started.getStringExtra("url").startsWith("http://promo.example/p?channel="));

        // Opening again shows the dialog once more, because show_type 1 ignores both the stored
        // image and the day.
        awaitDialog(open());
    }

    @Test
    public void dailyPromoShowsOncePerDayAndOthersOnlyForANewImage() throws Exception {
        // Preference 136 holds the tab list; its entry at index 1 has a url, and the fragment tag
        // WebViewFragment1 checked at the end matches that index.
        Preference.setString(136, "[{\"type\":0,\"id\":1,\"title\":\"宠物\"},"
                + "{\"type\":1,\"id\":2,\"title\":\"网页\",\"url\":\"http://web.example/t\"}]");
        Preference.setString(128, promo(A, 2, 0));
        // The first show of a show_type 2 promo records the image under 113 and the current time
        // under 121.
        awaitDialog(open());
        assertEquals(A, Preference.getString(113));
        assertTrue(DateFormatter.isSameDay(Preference.getLong(121), System.currentTimeMillis()));
        // settledDialog gives the background parse time to finish, so null here means the dialog
        // was not shown, not merely late.
        assertNull("same day, same image", settledDialog(open()));
        // New image B shows on the same day; moving 121 back two days (172800000 ms) then shows B
        // again, so either a new image or a new day is enough for show_type 2.
        Preference.setString(128, promo(B, 2, 0));
        awaitDialog(open());
        Preference.setLong(121, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        awaitDialog(open());

        // show_type 0 ignores the day and shows only when the image differs from 113: B was just
        // shown, so nothing appears; A then appears and is stored.
        Preference.setString(128, promo(B, 0, 0));
        assertNull("image already shown", settledDialog(open()));
        Preference.setString(128, promo(A, 0, 0));
        MainActivity activity = open();
        ActivityDialog dialog = awaitDialog(activity);
        assertEquals(A, Preference.getString(113));

        // type 0 selects the web tab (SelectPageEvent(1))
        dialog.findViewById(R.id.imageView).performClick();
        idle();
        // Both TabHost child 1 and the fragment tagged WebViewFragment1 follow the tab index that
        // the click selects.
        TabHost bar = activity.findViewById(R.id.th_home_tab);
        assertTrue(bar.getChildAt(1).isSelected());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("WebViewFragment1").isVisible());
    }

    /**
     * Builds the promo JSON by string concatenation; image goes in without escaping, so it must
     * not contain quotes, and url and title are fixed.
     */
    private static String promo(String image, int showType, int type) {
        return "{\"image\":\"" + image + "\",\"url\":\"http://promo.example/p\",\"title\":\"t\",\"show_type\":"
                + showType + ",\"type\":" + type + "}";
    }

    /** Starts a new MainActivity after destroying the previous one (each stays on the bus until destroyed). */
    private MainActivity open() {
        // close comes first, so at most one MainActivity is alive at a time.
        close();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void close() {
        if (controller != null) {
            // Steps the activity through pause, stop and destroy in lifecycle order; controller is
            // set to null, so a second close does nothing.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private static ActivityDialog awaitDialog(MainActivity activity) {
        // Waits until a showing promo dialog belongs to this activity, then looks it up again to
        // return it.
        Await.until("promo dialog", () -> dialogOf(activity) != null);
        return dialogOf(activity);
    }

    /** The promo is parsed on a background thread: give it time, then look. */
    private static ActivityDialog settledDialog(MainActivity activity) throws InterruptedException {
        // 25 rounds of draining the main looper and sleeping 20 ms give about half a second for
        // the background parse and any dialog it posts.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        return dialogOf(activity);
    }

    private static ActivityDialog dialogOf(MainActivity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The dialog's context wraps the activity, so the base context is compared by
            // identity; dismissed dialogs and dialogs of other activities are skipped.
            if (dialog instanceof ActivityDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity && dialog.isShowing()) {
                return (ActivityDialog) dialog;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as click handlers and posted dialog
        // shows.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

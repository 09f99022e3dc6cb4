/*
 * Checks a spread of shared UI pieces and helpers under Robolectric, each test building its own
 * MoreActivity or FeedBackActivity as host. The first test drives dialogs by showing them, idling
 * the main looper and clicking their buttons, then checks a swipe gesture, where the right-hand
 * text is drawn, and the title bar of FeedBackActivity with no network. The second covers the
 * prompt toast's handling of repeated text, HeaderFooterAdapter positions and view types,
 * AppChooseAdapter labels and the app's ActivityManager stack. The last checks that bus events
 * posted off the main thread arrive on it, plus size formatting, JSON list parsing, ShareEnum
 * indexes and the device id fallback.
 */
package com.sina.wabei;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sina.wabei.list.AdapterItem;
import com.sina.wabei.list.AppChooseAdapter;
import com.sina.wabei.list.HeaderFooterAdapter;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.share.ShareEnum;
import com.sina.wabei.ui.FeedBackActivity;
import com.sina.wabei.ui.MoreActivity;
import com.sina.wabei.ui.MyProgressDialog;
import com.sina.wabei.ui.dialog.DownLoadAppDialog;
import com.sina.wabei.ui.dialog.LogoutDialog;
import com.sina.wabei.util.DeviceUtils;
import com.sina.wabei.util.FileUtils;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.ToastUtils;
import com.sina.wabei.widget.BothTextView;
import com.sina.wabei.widget.SuccessTickView;
import com.sina.wabei.widget.SwipeLayout;
import com.squareup.otto.Subscribe;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dialogs, title bar, prompt toast, list adapter, activity stack, bus and small utils offered to callers. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void dialogsAndTitleBarOnTheirHostScreens() {
        Activity host = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // Only the logout button should reach the callback: not_logout dismisses without counting,
        // logout dismisses and counts, giving 1 in all.
        AtomicInteger logouts = new AtomicInteger();
        LogoutDialog keep = new LogoutDialog(host, logouts::incrementAndGet);
        keep.show();
        // Idling the main looper after show and after each click lets posted layout, dismiss or
        // callback work run before the next lookup or assertion.
        ShadowLooper.idleMainLooper();
        keep.findViewById(R.id.not_logout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(keep.isShowing());
        LogoutDialog leave = new LogoutDialog(host, logouts::incrementAndGet);
        leave.show();
        ShadowLooper.idleMainLooper();
        leave.findViewById(R.id.logout).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(leave.isShowing());
        assertEquals(1, logouts.get());

        AtomicInteger installs = new AtomicInteger();
        // The hint text given here appears in tv_hint; tv_install runs the callback once and
        // closes the dialog.
        DownLoadAppDialog offer = new DownLoadAppDialog(host, "装上就能玩", R.mipmap.ic_launcher, installs::incrementAndGet);
        offer.show();
        ShadowLooper.idleMainLooper();
        assertEquals("装上就能玩", ((TextView) offer.findViewById(R.id.tv_hint)).getText().toString());
        offer.findViewById(R.id.tv_install).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, installs.get());
        assertFalse(offer.isShowing());

        MyProgressDialog progress = new MyProgressDialog(host, "加载中");
        progress.show();
        ShadowLooper.idleMainLooper();
        assertTrue(progress.isShowing());
        assertEquals("加载中", ((TextView) progress.findViewById(R.id.tv_message)).getText().toString());
        // setProgressInfo takes a string resource and replaces the message of the dialog while it
        // is showing.
        progress.setProgressInfo(R.string.load_img);
        assertEquals(host.getString(R.string.load_img), ((TextView) progress.findViewById(R.id.tv_message)).getText().toString());

        // one fast rightward drag runs the swipe listener once
        SwipeLayout swipe = new SwipeLayout(host);
        AtomicInteger swipes = new AtomicInteger();
        swipe.setSwipeListener(swipes::incrementAndGet);
        // Eight events 10 ms apart, a down at x=0 then seven moves 100 px each up to x=700 within
        // 70 ms, make one long, fast rightward drag; a count of 1 shows the listener does not fire
        // on each move.
        for (int i = 0; i <= 7; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, i * 100, 0, 0));
        }
        assertEquals(1, swipes.get());

        // the right text is placed from the view's own width, wherever the parent puts the view
        BothTextView both = new BothTextView(host);
        both.setRightText("右");
        // Laid out at left 100 and 200 px wide; drawing uses the view's own coordinates, so a
        // right text placed from that width lands between 100 and 200.
        both.layout(100, 0, 300, 40);
        List<Float> rightX = new ArrayList<>();
        // This Canvas records the x of every drawText call instead of drawing; one call is
        // expected, for the right text.
        both.draw(new Canvas(Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                rightX.add(x);
            }
        });
        assertEquals(1, rightX.size());
        assertTrue(rightX.toString(), rightX.get(0) > 100 && rightX.get(0) < 200);

        // FeedBackActivity is the TitleBarActivity of the app; without a network its first load fails at once.
        TestServer.setNetwork(-1);
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        assertEquals(screen.getString(R.string.feed_back), ((TextView) screen.findViewById(R.id.tb_page)).getText().toString());
        View spinner = ((ViewGroup) screen.findViewById(R.id.tb_menu_container)).getChildAt(0);
        // The spinner is the menu container's first child; waiting for it to go GONE confirms the
        // failed load before it is toggled by hand.
        Await.until("failed load hides the progress", () -> spinner.getVisibility() == View.GONE);
        screen.showIndeterminate(true);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        screen.showIndeterminate(false);
        assertEquals(View.GONE, spinner.getVisibility());
        AtomicInteger menuClicks = new AtomicInteger();
        // addMenuIcon puts the icon into the same container as the spinner and wires the given
        // click listener to it.
        View icon = screen.getTitleBar().addMenuIcon(View.NO_ID, R.mipmap.ic_launcher, 8, v -> menuClicks.incrementAndGet());
        assertSame(spinner.getParent(), icon.getParent());
        icon.performClick();
        assertEquals(1, menuClicks.get());
        screen.findViewById(R.id.tb_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void promptToastListAdapterAndActivityStack() {
        int shown = ShadowToast.shownToastCount();
        // The prompt toast shows a SuccessTickView icon, hides iv_cold and sets the text; showing
        // the same text again adds no toast, while a different text does, so the count goes from
        // shown+1 to shown+2.
        ToastUtils.showPromptToast("已保存 t4");
        View toast = ShadowToast.getLatestToast().getView();
        assertTrue(toast.findViewById(R.id.iv_icon) instanceof SuccessTickView);
        assertEquals(View.VISIBLE, toast.findViewById(R.id.iv_icon).getVisibility());
        assertEquals(View.GONE, toast.findViewById(R.id.iv_cold).getVisibility());
        assertEquals("已保存 t4", ((TextView) toast.findViewById(R.id.tv_text)).getText().toString());
        ToastUtils.showPromptToast("已保存 t4");
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        ToastUtils.showPromptToast("已复制 t4");
        assertEquals(shown + 2, ShadowToast.shownToastCount());

        Activity first = Robolectric.buildActivity(MoreActivity.class).setup().get();
        List<String> bound = new ArrayList<>();
        // Every data row gets view type 7, so rows are told apart from TYPE_HEADER and TYPE_FOOTER
        // by value; the AdapterItem records position, data and type on each bind.
        HeaderFooterAdapter<String> adapter = new HeaderFooterAdapter<String>(first, Arrays.asList("a", "b")) {
            @Override
            public int createViewType(int index, String data) {
                return 7;
            }

            @Override
            public AdapterItem<String> createAdapterItem() {
                return new AdapterItem<String>() {
                    @Override public int getLayoutId(int type) { return R.layout.prompt_item; }
                    @Override public void initView(View view) { }
                    @Override public void bindData(Context context, int position, String data, int type) {
                        bound.add(position + data + type);
                    }
                };
            }
        };
        View header = new View(first);
        View footer = new View(first);
        adapter.addHeader(header);
        adapter.addFooter(footer);
        // One header, two rows and one footer give four positions, with data rows at 1 and 2.
        assertEquals(4, adapter.getItemCount());
        assertEquals(Arrays.asList(HeaderFooterAdapter.TYPE_HEADER, 7, 7, HeaderFooterAdapter.TYPE_FOOTER), Arrays.asList(adapter.getItemViewType(0),
                adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3)));
        RecyclerView parent = new RecyclerView(first);
        parent.setLayoutManager(new LinearLayoutManager(first));
        // The footer holder's item view is a FrameLayout that holds the added footer view as its
        // first child once position 3 is bound.
        RecyclerView.ViewHolder footerHolder = adapter.onCreateViewHolder(parent, HeaderFooterAdapter.TYPE_FOOTER);
        adapter.onBindViewHolder(footerHolder, 3);
        assertSame(footer, ((FrameLayout) footerHolder.itemView).getChildAt(0));
        // Adapter position 2 reaches data index 1, which is b, yet bindData receives position 2,
        // so the record reads 2b7.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(parent, 7), 2);
        assertEquals(Arrays.asList("2b7"), bound);

        // Each ResolveInfo gets a package name, com.example.0 then com.example.1, and a
        // non-localized label, which loadLabel returns as the app name.
        ArrayList<ResolveInfo> apps = new ArrayList<>();
        for (String label : Arrays.asList("微信", "QQ")) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.applicationInfo = new ApplicationInfo();
            app.activityInfo.applicationInfo.packageName = "com.example." + apps.size();
            app.activityInfo.applicationInfo.nonLocalizedLabel = label;
            apps.add(app);
        }
        AppChooseAdapter chooser = new AppChooseAdapter(first, apps);
        ViewGroup list = new FrameLayout(first);
        // getView fills each row from the list in order, so position 1 shows the second label and
        // position 0 the first.
        assertEquals("QQ", ((TextView) chooser.getView(1, null, list).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("微信", ((TextView) chooser.getView(0, null, list).findViewById(R.id.tv_app_name)).getText().toString());

        Activity second = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The most recently created activity is on top; finishOthers finishes the first screen but
        // not the one passed, and finishActivity then finishes that one.
        assertSame(second, ActivityManager.getInstance().getTopActivity());
        ActivityManager.getInstance().finishOthers(second);
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        ActivityManager.getInstance().finishActivity(second);
        assertTrue(second.isFinishing());
    }

    public static class Ping {
    }

    public static class PingCounter {
        /**
         * Records, for each delivery, whether it ran on the main looper's thread.
         */
        final List<Boolean> onMain = new ArrayList<>();

        @Subscribe
        public void onPing(Ping ping) {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        }
    }

    @Test
    public void busDeliversOnTheMainThreadAndSmallUtils() throws Exception {
        PingCounter counter = new PingCounter();
        // The post comes from a worker thread; after join nothing has arrived, so delivery waits
        // on the main looper, and idling it delivers exactly once on the main thread.
        BusProvider.regist(counter);
        Thread poster = new Thread(() -> BusProvider.post(new Ping()));
        poster.start();
        poster.join();
        assertTrue(counter.onMain.isEmpty());
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(true), counter.onMain);
        // Unregistering keeps this counter from receiving Ping events in later tests.
        BusProvider.unregist(counter);

        // formatSize steps by 1024 with two decimals: 100 is 100.00B, 2048 is 2.00K, 5×1048576 is
        // 5.00M, 3×1073741824 is 3.00G; the long literals keep 3×1073741824 from overflowing int.
        assertEquals("100.00B", FileUtils.formatSize(100));
        assertEquals(Arrays.asList("a", "b"), JsonUtils.parseList("[\"a\",\"b\"]", String.class));
        assertEquals(Arrays.asList("512.00B", "2.00K", "5.00M", "3.00G"), Arrays.asList(FileUtils.formatSize(512),
                FileUtils.formatSize(2048), FileUtils.formatSize(5L * 1048576), FileUtils.formatSize(3L * 1073741824)));
        // getIndex must equal the declaration order of each constant, so reordering the constants
        // changes the indexes callers see.
        for (ShareEnum share : ShareEnum.values()) {
            assertEquals(share.name(), share.ordinal(), share.getIndex());
        }
        // getDeviceInfo returns a JSON string whose device_id is non-empty with the default
        // shadows.
        JSONObject device = new JSONObject(DeviceUtils.getDeviceInfo(RuntimeEnvironment.getApplication()));
        assertFalse(device.optString("device_id").isEmpty());
        // no IMEI and no wifi info: the id falls back to the Android ID
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setAccessWifiStatePermission(false);
        device = new JSONObject(DeviceUtils.getDeviceInfo(RuntimeEnvironment.getApplication()));
        assertEquals("aid-1", device.optString("device_id"));
    }
}

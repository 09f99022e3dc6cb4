/*
 * Runs the main screen: a bottom tab bar built from a stored JSON list of tab entries (or a
 * default list), where each tab owns either a wallpaper fragment or a web page fragment, switched
 * by show/hide transactions tagged with class name plus position. onCreate builds the tabs before
 * selecting the tab from the intent's "index" extra, registers a connectivity receiver and then
 * parses a stored promotion so it can show a dialog on the UI thread. Tab icons load in pairs and
 * become selected/unselected state drawables. Bus events can switch tabs by entry type or slide
 * the bar away, and back presses go first to the visible fragment.
 */
package com.sina.wabei.ui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.orhanobut.logger.Logger;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.analytics.EventNames;
import com.sina.wabei.analytics.EventTracker;
import com.sina.wabei.callback.BackPressListener;
import com.sina.wabei.event.AppInstallEvent;
import com.sina.wabei.event.MenuStatusChangeEvent;
import com.sina.wabei.event.SelectPageEvent;
import com.sina.wabei.model.BottomTabEntance;
import com.sina.wabei.model.NewActivity;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.receiver.NetStatusReceiver;
import com.sina.wabei.rxhttp.RequestHelper;
import com.sina.wabei.rxhttp.SchedulerTransformer;
import com.sina.wabei.ui.LiveWallpapersFragment;
import com.sina.wabei.ui.MyActivity;
import com.sina.wabei.ui.WebViewActivity;
import com.sina.wabei.ui.WebViewFragment;
import com.sina.wabei.ui.dialog.ActivityDialog;
import com.sina.wabei.util.DateFormatter;
import com.sina.wabei.util.LogUtils;
import com.sina.wabei.util.ThreadUtils;
import com.sina.wabei.util.StringUtils;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.ListUtils;
import com.sina.wabei.widget.TabHost;
import com.squareup.otto.Subscribe;
import com.tencent.bugly.beta.Beta;

import java.util.ArrayList;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class MainActivity extends MyActivity {
    private static final String TAG = "MainActivity";
    @BindView(R.id.th_home_tab)
    TabHost mTabHost;
    /**
     * True when onCreate received a saved state; initBottomTab then reuses the fragments the
     * fragment manager already holds instead of adding fresh ones.
     */
    private boolean isRecoverState;
    /**
     * Fragment of the tab most recently switched to by the click listener; stays null until a
     * switch happens, and onBackPressed reads it.
     */
    private Fragment mShowFragment;
    private long st;
    /**
     * Set to true in onCreate when the "index" extra is non-negative, and handed on to
     * showFragment on each tab switch.
     */
    private boolean anim;
    private Unbinder unbinder;
    private ActivityDialog mActivityDialog;
    private NetStatusReceiver mNetWorkReceiver;

    /**
     * Platform connectivity broadcast action that NetStatusReceiver is registered for.
     */
    private final String NETWORK_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    protected void onCreate(Bundle savedIns) {
        super.onCreate(savedIns);
        // Must be set before initBottomTab, which decides on it whether to look up restored
        // fragments.
        this.isRecoverState = savedIns != null;
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        // Tabs, fragments and the click listener are set up here, so the setCheck below has tabs
        // to select.
        initBottomTab();
        // A missing extra gives 0, the first tab; for example index 2 checks the third tab, while
        // a negative value leaves no tab checked and anim false.
        int index = getIntent().getIntExtra("index", 0);
        if (index >= 0) {
            mTabHost.setCheck(index);
            anim = true;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        LogUtils.debug("width:" + dm.widthPixels + " height:" + dm.heightPixels);
        Beta.checkUpgrade(false, false);
        initRegistReceiver();
        Beta.checkUpgrade(false, false);
        makeActivity();
    }

    /**
     * Filled by initBottomTab; the click listener and onSelectPageEvent look entries up by tab
     * position.
     */
    ArrayList<BottomTabEntance> bottomTabEntances = null;

    private void initBottomTab() {

        final ArrayList<Fragment> fragments = new ArrayList<>();
        // An empty stored string, or one that parses to an empty list, falls back to the default
        // entries.
        final String tabs = Preference.getString(136);
        if (!TextUtils.isEmpty(tabs)) {
            bottomTabEntances = JsonUtils.toList(tabs, BottomTabEntance.class);
            if (ListUtils.isEmpty(bottomTabEntances)) {
                bottomTabEntances = BottomTabEntance.getDefaultEntrance();
            }
        } else {
            bottomTabEntances = BottomTabEntance.getDefaultEntrance();
        }
        // Entries of other types, or type 1 without a url, make no tab and are dropped, so tab
        // position i is entry i.
        bottomTabEntances.removeIf(e -> e.type != 0 && (e.type != 1 || TextUtils.isEmpty(e.url)));
        // An exception stops the loop, keeping whatever tabs and fragments were added up to that
        // point.
        try {
            // Each entry adds one tab and one fragment in the same order, so tab position i maps
            // to fragments.get(i) and to bottomTabEntances.get(i).
            for (int i = 0; i < bottomTabEntances.size(); i++) {
                final int type = bottomTabEntances.get(i).type;
                final String title = bottomTabEntances.get(i).title;
                final String url = bottomTabEntances.get(i).url;
                if (type == 0) {
                    fragments.add(new LiveWallpapersFragment());
                    mTabHost.addTab(TextUtils.isEmpty(title) ? "" : title, 0);
                } else if (type == 1) {
                    fragments.add(WebViewFragment.newInstance(false, false, title, url));
                    mTabHost.addTabWithId(R.id.no_id, TextUtils.isEmpty(title) ? "" : title, 0);
                }
                // Final copy of the position for the icon callback, which runs later, after the
                // loop has moved on.
                final int index = i;
                getDrawable(this, bottomTabEntances.get(i).unselect_icon, bottomTabEntances.get(i).selected_icon, (pair) -> {
                    StateListDrawable drawable = new StateListDrawable();
                    // StateListDrawable uses the first matching state set, so selected comes first
                    // and the empty set, which matches any state, comes last as the fallback.
                    drawable.addState(new int[]{android.R.attr.state_selected}, pair.second);
                    drawable.addState(new int[]{-android.R.attr.state_selected}, pair.first);
                    drawable.addState(new int[]{}, pair.first);
                    mTabHost.setTabIcon(index, drawable);
                }, it -> Logger.e(it, "获取底部菜单失败"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After a restore the manager already holds each tab's fragment under its tag: those are
        // used instead of new copies, hidden until their tab is chosen.
        if (isRecoverState) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (int i = 0; i < fragments.size(); i++) {
                // Same tag format showFragment adds fragments with, for example "WebViewFragment1"
                // for a web tab at position 1.
                Fragment restored = getSupportFragmentManager().findFragmentByTag(fragments.get(i).getClass().getSimpleName() + i);
                if (restored != null) {
                    fragments.set(i, restored);
                    transaction.hide(restored);
                }
            }
            // Allowing state loss keeps the commit from throwing if the activity state has already
            // been saved.
            transaction.commitAllowingStateLoss();
        }
        if (!ListUtils.isEmpty(bottomTabEntances)) {
            // With one tab or none the bar has nothing to switch between, so it is hidden.
            if (fragments.size() <= 1) {
                mTabHost.setVisibility(View.GONE);
            }
        }
        mTabHost.setOnTabItemClickListener((view, newP, oldP) -> {
            if (newP != oldP) {
                Fragment hideF = null;
                // oldP is -1 when no tab was selected before; then nothing is hidden.
                if (oldP > -1 && oldP < fragments.size()) {
                    hideF = fragments.get(oldP);
                }
                Fragment showF = fragments.get(newP);
                mShowFragment = showF;
                if (mShowFragment instanceof WebViewFragment) {
                    WebViewFragment webViewFragment = (WebViewFragment) mShowFragment;
                    // When isValidWeb returns true the entry's url is loaded again every time this
                    // tab is shown.
                    if (webViewFragment.isValidWeb()) {
                        ThreadUtils.execute(() -> {
                            // Reads the url by tab position from bottomTabEntances.
                            String url = bottomTabEntances.get(newP).url;
                            webViewFragment.loadUrl(url);
                        });
                    }
                }
                showFragment(showF, hideF, newP, oldP, anim);
                // Click tracking of the clicked tab runs off the main thread; the try covers a null
                // url.
                ThreadUtils.execute(() -> {
                    try {
                        BottomTabEntance newTab = bottomTabEntances.get(newP);
                        Uri uri = Uri.parse(newTab.url);
                        String key = newTab.title + "(" + uri.getHost() + ")";
                        EventTracker.onEvent(EventNames.TAB_CLICK, key);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    // Loads the unselected and selected tab icons and delivers them together as a pair.
    private void getDrawable(Activity activity, String url, String selectedUrl, Action1<Pair<Drawable, Drawable>> onNext, Action1<Throwable> onError) {
        // zip emits only once both images have loaded; a failure of either goes to onError and no
        // icon pair is delivered for that tab.
        Observable.zip(
                Observable.create((Observable.OnSubscribe<Drawable>)subscriber -> {
                    try {
                        // Glide's get() blocks until the image is decoded at 44 by 44, so the load
                        // runs on whatever scheduler applySchedulers subscribes on.
                        subscriber.onNext(Glide.with(activity)
                                        .load(url)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .priority(Priority.HIGH)
                                        .into(44, 44)
                                        .get());
                    } catch (Exception ex) {
                        subscriber.onError(ex);
                    }
                    subscriber.onCompleted();
                }),
                Observable.create((Observable.OnSubscribe<Drawable>)subscriber -> {
                    try {
                        subscriber.onNext(Glide.with(activity)
                                        .load(selectedUrl)
                                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                        .priority(Priority.HIGH)
                                        .into(44, 44)
                                        .get());
                    } catch (Exception ex) {
                        subscriber.onError(ex);
                    }
                    subscriber.onCompleted();
                }), Pair::new)
                .compose(SchedulerTransformer.applySchedulers())
                .subscribe(onNext, onError);
    }

    private void initRegistReceiver() {
        // Registered here and unregistered in onDestroy, so it receives connectivity changes while
        // this activity exists.
        mNetWorkReceiver = new NetStatusReceiver();
        registReceiver(mNetWorkReceiver, NETWORK_CHANGE);
    }

    /**
     * The stored promotion JSON is parsed on a worker thread and the dialog is built back on the
     * UI thread; an empty string skips both.
     */
    private void makeActivity() {
        String activityStr = Preference.getString(128);
        if (!TextUtils.isEmpty(activityStr)) {
            ThreadUtils.execute(() -> {
                NewActivity activity = JsonUtils.fromJson(activityStr, NewActivity.class);
                ThreadUtils.runOnUiThread(() -> initActivity(activity));
            });
        }
    }

    /**
     * Builds the click action from the promotion type, then uses show_type to decide how often the
     * dialog appears; nothing is shown without an image url.
     */
    private void initActivity(final NewActivity newActivity) {
        int showType = newActivity.show_type;
        String imageUrl = newActivity.image;
        if (!TextUtils.isEmpty(imageUrl)) {
            // Type 0 posts SelectPageEvent(1), which onSelectPageEvent turns into checking the tab
            // whose entry type is 1; types 1, 3, 4 and 6 open web pages, and any other type does
            // nothing on click.
            Action0 clickAction = () -> {
                switch (newActivity.type) {
                    case 0:
                        BusProvider.post(new SelectPageEvent(1));
                        break;
                    case 1:
                        WebViewActivity.toWebViewActivity(this, true, false, App.getStr(R.string.making_money), RequestHelper.buildUrlWithCommonParams(RequestHelper.inviteUrl, true));
                        break;
                    case 3:
                        String url = RequestHelper.appendQueryParams(RequestHelper.noviceUrl, RequestHelper.getBaseParams());
                        WebViewActivity.toWebViewActivity(this, App.getStr(R.string.new_school), url);
                        break;
                    case 4:
                        String tmpUrl = RequestHelper.appendQueryParams(RequestHelper.earningUrl, RequestHelper.getBaseParams());
                        WebViewActivity.toWebViewActivity(this, "收入明细", tmpUrl,true);
                        break;
                    case 6:
                        String jumpUrl = newActivity.url;
                        if (!TextUtils.isEmpty(jumpUrl)) {
                            WebViewActivity.toWebViewActivity(this, "", RequestHelper.appendQueryParams(jumpUrl, RequestHelper.getBaseParams()));
                        }
                        break;
                }
            };
            // Image of the last promotion dialog shown, compared below to avoid repeating the same
            // one.
            String activityImage = Preference.getString(113);
            switch (showType) {
                // show_type 1 shows the dialog on every call without recording anything.
                case 1:
                    showActivityDialog(imageUrl, clickAction);
                    break;
                case 2:
                    long lastActiveDate = Preference.getLong(121);
                    // Example: last shown yesterday with the same image shows it again and stores
                    // today's time; same day with a new image also shows it; same day and same
                    // image shows nothing.
                    if (!DateFormatter.isSameDay(lastActiveDate, System.currentTimeMillis()) || !TextUtils.equals(imageUrl, activityImage)) {
                        showActivityDialog(imageUrl, clickAction);
                        Preference.setString(113, imageUrl);
                        Preference.setLong(121, System.currentTimeMillis());
                    }
                    break;
                default:
                    // Any other show_type shows a given image only once, until the stored image
                    // differs.
                    if (!TextUtils.equals(imageUrl, activityImage)) {
                        showActivityDialog(imageUrl, clickAction);
                        Preference.setString(113, imageUrl);
                    }
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A fragment is added under its tag on its first showing and only shown or hidden afterwards,
     * so its state survives tab switches.
     */
    private void showFragment(Fragment show, Fragment hide, int showPosition, int hidePosition, boolean anim) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String showTag = show.getClass().getSimpleName() + showPosition;
        if (show.isAdded()) {
            transaction.show(show);
        } else {
            transaction.add(R.id.container, show, showTag);
        }
        if (hide != null) {
            String hideTag = hide.getClass().getSimpleName() + hidePosition;
            // Looks the old fragment up by tag so the instance the manager actually holds is the
            // one hidden, falling back to the passed one.
            Fragment hideF = fragmentManager.findFragmentByTag(hideTag);
            if (hideF != null) {
                hide = hideF;
            }
            if (hide.isAdded()) {
                transaction.hide(hide);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (mShowFragment != null && mShowFragment instanceof BackPressListener) {
            BackPressListener backPressListener = (BackPressListener) mShowFragment;
            // A false return means the fragment did not consume the press, so the activity
            // finishes; any fragment without the listener finishes it directly.
            if (!backPressListener.onBackPress()) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy while the context is still valid.
        unregistReceiver(mNetWorkReceiver);
        Logger.d("MainActivity onDestroy");
        super.onDestroy();
    }

    @Subscribe
    public void onSelectPageEvent(SelectPageEvent selectPageEvent) {
        int type = selectPageEvent.type;
        // Every entry whose type matches calls setCheck, so with duplicates the last matching
        // position ends up checked; an empty or null list changes nothing.
        for (int i = 0; !ListUtils.isEmpty(bottomTabEntances) && i < bottomTabEntances.size(); i++) {
            if (bottomTabEntances.get(i).type == type) {
                mTabHost.setCheck(i);
            }
        }
    }

    @Subscribe
    public void onMenuStatusChangeEvent(MenuStatusChangeEvent menuStatusChangeEvent){
        // An open menu slides the bar down by its own height, out of view; a closed menu brings it
        // back to 0.
        ViewPropertyAnimator.animate(mTabHost).translationY(menuStatusChangeEvent.isOpen? mTabHost.getHeight(): 0.0F);
    }

    private void showActivityDialog(final String image, Action0 clickAction) {
        // The dialog is created once with the first image and action; later calls show that same
        // instance with what it was built with.
        if (mActivityDialog == null) {
            mActivityDialog = new ActivityDialog(this, image, clickAction);
        }
        mActivityDialog.show();
    }

    private boolean isForce = false;

    /**
     * Null actions give a filter with no actions, and the receiver is still registered.
     */
    private <M extends BroadcastReceiver> void registReceiver(M m, String... actions) {
        IntentFilter intentFilter = new IntentFilter();
        if (actions != null) {
            for (String action : actions) {
                intentFilter.addAction(action);
            }
        }
        registerReceiver(m, intentFilter);
    }

    /**
     * A null array or null entries are skipped, so a receiver that was never created does not
     * reach unregisterReceiver.
     */
    private <M extends BroadcastReceiver> void unregistReceiver(M... messageReceivers) {
        if (messageReceivers != null) {
            for (BroadcastReceiver messageReceiver : messageReceivers) {
                if (messageReceiver != null) {
                    unregisterReceiver(messageReceiver);
                }
            }
        }
    }

    @Subscribe
    public void appInstall(AppInstallEvent appInstallEvent) {
        // Only logs the package and action of install events with a non-blank package name;
        // nothing else is done with them.
        if (appInstallEvent != null && !StringUtils.isBlank(appInstallEvent.packageName)){
            Logger.d("youth pkg %s action %s", appInstallEvent.packageName, appInstallEvent.action);
        }
    }
}

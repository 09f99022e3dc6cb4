/*
 * Acts as the Tinker application delegate. onCreate stores the Application context in a static
 * field, reads meta-data keys and the screen size, configures Umeng analytics, Logger and Bugly,
 * registers on the event bus and installs itself as the default uncaught-exception handler. Static
 * helpers expose resources, the install channel, a per-launch open id and the logged-in user.
 * Helpers that read resources dereference the stored context, so they fail if called before
 * onCreate. Network events trigger a config refresh, and both a crash and clearUserInfo finish the
 * activities tracked by ActivityManager.
 */
package com.sina.wabei;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.support.annotation.DrawableRes;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.meituan.android.walle.WalleChannelReader;
import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.sina.wabei.event.NetEvent;
import com.sina.wabei.model.UserInfo;
import com.sina.wabei.preference.preference.Preference;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.RequestHelper2;
import com.sina.wabei.ui.MoreActivity;
import com.sina.wabei.ui.home.MainActivity;
import com.sina.wabei.util.AppInfo;
import com.sina.wabei.util.ConfigUpdater;
import com.sina.wabei.util.DeviceUtils;
import com.sina.wabei.util.FlowWindowManager;
import com.sina.wabei.util.IoUtils;
import com.sina.wabei.util.JsonUtils;
import com.sina.wabei.util.LogUtils;
import com.squareup.otto.Subscribe;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.loader.app.DefaultApplicationLike;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.UUID;

import rx.functions.Action1;

public class App extends DefaultApplicationLike implements Thread.UncaughtExceptionHandler {

    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    public static final String PUSH_ALIA = "andwhy";
    /**
     * Both are filled from manifest meta-data in onCreate and are null before that; initUmeng and
     * initBugly read them.
     */
    public static String UMENG_APP_ID = null;
    public static String BUGLY_APP_ID = null;
    public static float sWidth;
    public static float sHeight;

    private static boolean isDebug;

    private static Context context = null;
    private static String OPEN_ID;

    /**
     * Fallback that getChannel uses when the channel read from the APK is empty.
     */
    private static String channel = "c1001";

    private static UserInfo userInfo;

    private static final String DEFAULT_CHANNEL = "c1001";
    
    /**
     * Holder pattern: flowWindowManager is created when ManagerHolder is first used, not when App
     * is loaded.
     */
    public static class ManagerHolder {
        public final static FlowWindowManager flowWindowManager = new FlowWindowManager();
    }
    
    public App(Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag,
                       long applicationStartElapsedTime, long applicationStartMillisTime,
                       Intent tinkerResultIntent) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because initUmeng, initBugly and the static helpers below all
        // read this field.
        context = getApplication();

        UMENG_APP_ID = AppInfo.getMetaString("UMENG_APPKEY");
        BUGLY_APP_ID = AppInfo.getMetaString("bugly_app_id");
        isDebug = AppInfo.getMetaBoolean("IS_DUBUG");
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        sWidth = displayMetrics.widthPixels;
        sHeight = displayMetrics.heightPixels;

        initUmeng();
        LogUtils.log(DeviceUtils.getDeviceInfo(context));
        //初始化日志打印
        Logger.init()
                .methodCount(0)
                .logLevel(LogLevel.NONE)
                .hideThreadInfo();

        initUmeng();
        initBugly();
        // Registers this object so that onNetChangeEvent receives posted NetEvent objects.
        BusProvider.regist(this);
        // From here on, a crash on any thread without its own handler goes to uncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Logger was set to LogLevel.NONE above, so this call prints nothing.
        Logger.e("buglyId:" + BUGLY_APP_ID + "uemng:" + UMENG_APP_ID);
        LogUtils.log("imei:" + DeviceUtils.getImei() + " androidId:" + DeviceUtils.getAndroidId() + " mac:" + DeviceUtils.getMacAddress()+
                " brand:" + Build.BRAND + " model:" + Build.MODEL);
    }

    private void initBugly() {
        // 1000 * 10 ms, so upgrade checks start ten seconds after init; upgrade dialogs may appear
        // only over MainActivity or MoreActivity.
        Beta.initDelay = 1000 * 10;
        Beta.showInterruptedStrategy = true;
        Beta.canShowUpgradeActs.add(MainActivity.class);
        Beta.canShowUpgradeActs.add(MoreActivity.class);
        CrashReport.setAppChannel(context, getChannel());
        // The same stored flag, Preference key 129, serves as both Bugly's debug flag and its
        // development-device flag.
        Bugly.init(context, BUGLY_APP_ID, Preference.getBoolean(129));
        Bugly.setIsDevelopmentDevice(App.getAppContext(), Preference.getBoolean(129));
    }

    private void initUmeng() {
        MobclickAgent.openActivityDurationTrack(true);
        MobclickAgent.setDebugMode(false);
        // 60000 ms: if the app is reopened within 60 seconds of leaving, analytics counts it as
        // the same session.
        MobclickAgent.setSessionContinueMillis(60000);//以毫秒为单位
        LogUtils.log(DeviceUtils.getDeviceInfo(context));
        // Starts analytics with the meta-data app key and the channel from getChannel.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(App.getAppContext(), UMENG_APP_ID, getChannel()));
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.setDebugMode(false);
        MobclickAgent.setSessionContinueMillis(60000);//以毫秒为单位
    }

    public static Context getAppContext() {
        return context;
    }

    public static ContentResolver getAppResolver() {
        return context.getContentResolver();
    }

    public static Resources getAppResource() {
        return context.getResources();
    }

    public static Drawable getAppDrawable(@DrawableRes int id) {
        return context.getResources().getDrawable(id);
    }

    public static String getStr(int id,Object...objects) {
        return context.getString(id,objects);
    }

    public static int getResourcesColor(int id) {
        return context.getResources().getColor(id);
    }

    public static String[] getStringArray(int id) {
        return context.getResources().getStringArray(id);
    }

    public static float getDimension(int id) {
        return getAppResource().getDimension(id);
    }

    public static int[] getIntArray(int id) {
        return context.getResources().getIntArray(id);
    }

    /**
     * Converts dp to px with the current density and truncates. At density 2.0, 16dp gives 32; at
     * density 1.5, 3dp gives 4.5, which becomes 4.
     */
    public static int dip2px(float dpValue) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                App.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * A new random UUID is made when isInit is true or when none exists yet. Otherwise the cached
     * one is returned, so it stays the same until the next isInit call or process restart. With
     * isInit true, the current time is also stored under Preference long key 2.
     */
    public static String initOpenId(boolean isInit) {
        if (isInit || TextUtils.isEmpty(OPEN_ID)) {
            OPEN_ID = UUID.randomUUID().toString();
            if (isInit) {
                long time = System.currentTimeMillis();
                long lastTime = Preference.getLong(2);
                Preference.setLong(2, time);
                LogUtils.logStart("应用启动");
            }
        }
        return OPEN_ID;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static String getChannel() {
        // Walle reads the channel written into the APK; an empty result falls back to c1001.
        String channel = WalleChannelReader.getChannel(context);
        if (TextUtils.isEmpty(channel)) {
            channel = App.channel;
        }
        return channel;
    }

    /**
     * Lazily parses the user from the JSON under Preference string key 15 and caches it. Returns
     * null when nothing is stored, and a null cache is retried on each call.
     */
    public static UserInfo getUser() {
        if (null == userInfo) {
            String json = Preference.getString(15);
            Logger.json(json);
            if (!TextUtils.isEmpty(json)) {
                userInfo = JsonUtils.fromJson(json, UserInfo.class);
            }
        }
        return userInfo;
    }

    public static void userAction(Action1<UserInfo> action) {
        userAction(action, () -> {
            Activity activity = ActivityManager.getInstance().getTopActivity();
        });
    }

    /**
     * Runs action only when getUser finds a user; otherwise runs notLogin if one is given.
     */
    public static void userAction(Action1<UserInfo> action, Runnable notLogin) {
        UserInfo user = getUser();
        if (user != null) {
            action.call(user);
        } else if (notLogin != null) {
            notLogin.run();
        }
    }

    public static void clearUser() {
        // Drops only the cached object; the stored JSON is untouched, so the next getUser reloads
        // it.
        userInfo = null;
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Renders the stack trace into a string for logging. It then records the process end with
        // Umeng, finishes all tracked activities, removes the pet view and kills this process
        // itself, because onCreate replaced the default handler.
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        String crashReport = writer.toString();
        LogUtils.log(crashReport);
        MobclickAgent.onKillProcess(App.getAppContext());
        ActivityManager.getInstance().finishOthers(null);
        FlowWindowManager.getInstance().removePetView();
        Process.killProcess(Process.myPid());
    }

    public static void clearUserInfo() {
        // Overwrites the stored user JSON with null, drops the cache, deletes the token file named
        // by AppConfig and finishes every tracked activity.
        Preference.setString(15, null);
        App.clearUser();
        IoUtils.deleteFile(AppConfig.getTokenFileName());
        ActivityManager.getInstance().finishAll();
    }

    public static String getSaveImgPath(String fileName) {
        // Builds the external storage dir plus app_name plus /image, creating it if missing.
        // Returns null if mkdirs fails; otherwise fileName a.jpg gives a path ending in
        // /image/a.jpg.
        File dirFile = new File(Environment.getExternalStorageDirectory(), App.getStr(R.string.app_name) + "/image");
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                return null;
            }
        }
        return dirFile.getAbsolutePath() + "/" + fileName;
    }


    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed before Tinker so that classes in secondary dex files can be found
        // during Beta.installTinker.
        MultiDex.install(base);
        // 安装tinker
        Beta.installTinker(this);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallback(Application.ActivityLifecycleCallbacks callbacks) {
        // App is not itself an Application, so the callbacks are registered on the wrapped
        // Application.
        getApplication().registerActivityLifecycleCallbacks(callbacks);
    }

    @Subscribe
    public void onNetChangeEvent(NetEvent event) {
        // Config is refreshed only when the network is reported available, not on every change
        // event.
        if (RequestHelper2.isNetworkAvailable()) {
            updateConfig();
        }
    }

    public static void updateConfig() {
        ConfigUpdater.update();
        ConfigUpdater.updateSwitches();
        ConfigUpdater.updateTimes();
        ConfigUpdater.updateUrls();
    }
    
    @Override
    public void onTerminate() {
        // The pet view is removed before the platform callback runs; onLowMemory does the same.
        FlowWindowManager.getInstance().removePetView();
        super.onTerminate();
    }
    
    @Override
    public void onLowMemory() {
        FlowWindowManager.getInstance().removePetView();
        super.onLowMemory();
    }
    
}

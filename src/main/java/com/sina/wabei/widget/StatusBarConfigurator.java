/*
 * Holds one activity and an on/off flag that starts off. setStatusBarColor resolves a colour
 * resource and applies it to that activity's window only after setEnabled(true).
 */
package com.sina.wabei.widget;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar of one activity (API 21 and later) while enabled.
 */
public class StatusBarConfigurator {
    private final Activity mActivity;
    private boolean mEnabled;

    public StatusBarConfigurator(Activity activity) {
        mActivity = activity;
    }

    public void setEnabled(boolean enabled) {
        // Turning it off only stops later calls; a colour already applied stays.
        mEnabled = enabled;
    }

    public void setStatusBarColor(int colorRes) {
        if (!mEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = mActivity.getWindow();
        // The window must draw the system bar backgrounds for setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(mActivity, colorRes));
    }
}

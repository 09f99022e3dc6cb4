package com.sina.wabei.util.permission;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;

import com.sina.wabei.App;
import com.sina.wabei.preference.store.SpUtil;

/**
 * Permission to draw over other apps (the floating pet window).
 */
public class OverlayPermissionUtil {
    private static final String KEY_REQUESTED = "overlay_permission_requested";

    /**
     * Granted by default below Android 6.0.
     */
    public static boolean canDrawOverlays(Context context) {
        // The system check exists from Android 6.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    public static boolean hasRequested(Context context) {
        // False until setRequested stores true.
        return SpUtil.getBoolean(KEY_REQUESTED, false);
    }

    public static void setRequested(Context context, boolean requested) {
        SpUtil.putBoolean(KEY_REQUESTED, requested);
    }

    /**
     * Opens the system overlay-permission screen for this app; the outcome arrives in the
     * fragment's onActivityResult with requestCode.
     */
    public static void requestPermission(Fragment fragment, int requestCode) {
        try {
            fragment.startActivityForResult(createIntent(), requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static Intent createIntent() {
        // The package URI opens this app's entry directly.
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + App.getAppContext().getPackageName()));
    }
}

/*
 * Shows plain toasts posted to the UI thread, and a centered prompt toast with a custom view.
 * showToastRes and showToastOnUiThread hand the work to ThreadUtils.runOnUiThread, so they may be
 * called from any thread. showPromptToast goes through showPrompt, which drops a message already
 * shown within the last 2000 ms.
 */
package com.sina.wabei.util;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.widget.SuccessTickView;

import java.util.ArrayList;

public class ToastUtils {
    /**
     * Read once, when the class loads, from AppInfo.getMetaBoolean, so later changes to that value
     * are not seen.
     */
    private static boolean debugMode = AppInfo.getMetaBoolean("IS_DUBUG");

    /**
     * Toast info only when the debug flag is set
     * @param msg
     */
    public static void showDebugToast(String msg) {
        if (debugMode) {
            Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Toast info on the main thread, from any thread.
     * @param msg
     */
    public static void showToastOnUiThread(String msg) {
        ThreadUtils.runOnUiThread(() -> Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void showToastRes(@StringRes int strId) {
        showToastOnUiThread(App.getStr(strId));
    }

    /**
     * Toast with a prompt message at the center of screen.
     *
     * @param msg message
     */
    public static void showPromptToast(String msg) {
        showPrompt(msg, true, false);
    }

    /**
     * Holds the messages shown by showPrompt within the last 2000 ms; an equal string is
     * suppressed until its removal runs.
     */
    private static final ArrayList<String> recentToasts = new ArrayList<>();

    private static void showPrompt(String msg, boolean withIcon, boolean coldIcon) {
        if (recentToasts.contains(msg))
            return;

        recentToasts.add(msg);

        Context context = App.getAppContext();

        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 1, 16);

        View view = View.inflate(context, R.layout.prompt_item, null);
        SuccessTickView success = (SuccessTickView) view.findViewById(R.id.iv_icon);
        ImageView cold = (ImageView) view.findViewById(R.id.iv_cold);
        // showPromptToast always passes coldIcon false, so only the tick view can appear through
        // it.
        success.setVisibility(withIcon ? View.VISIBLE : View.GONE);
        cold.setVisibility(coldIcon ? View.VISIBLE : View.GONE);

        if (withIcon) {
            success.animateTick();
        }

        TextView title = (TextView) view.findViewById(R.id.tv_text);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, withIcon ? 13 : 15);
        title.setText(msg);

        toast.setView(view);
        toast.show();
        // The removal is posted through the toast's title view, and it ends the suppression
        // window.
        title.postDelayed(() -> recentToasts.remove(msg), 2000);
    }
}

package com.sina.wabei.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.wabei.App;

public class PromptUtils {
    private static final long MESSAGE_DURATION = 2000;

    /**
     * Shows the message in the view with the given id: a TextView gets it as its text, a
     * ViewGroup shows it for a moment in a TextView laid over its bottom. Without such a view
     * the message is toasted.
     */
    public static void showMessage(Activity activity, String message, int viewId) {
        // Nothing is shown for a missing or closing activity, since a window there may fail to
        // appear.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = activity.findViewById(viewId);
        // A TextView is made visible too, as it may start hidden.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setText(message);
            textView.setVisibility(View.VISIBLE);
        } else if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            final TextView textView = new TextView(activity);
            textView.setText(message);
            textView.setGravity(Gravity.CENTER);
            int padding = App.dip2px(8);
            textView.setPadding(padding, padding, padding, padding);
            ViewGroup.LayoutParams params;
            // Only a FrameLayout honours the bottom gravity; other groups place the text wherever
            // they put a new last child.
            if (group instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            } else {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Each call adds its own view, so quick repeated messages stack until each is removed.
            group.addView(textView, params);
            // Removed through the group's own queue 2000 ms later, on the main thread.
            group.postDelayed(() -> group.removeView(textView), MESSAGE_DURATION);
        } else {
            // Reached also when the id is not found in this activity.
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks whether to retry after a network failure; the positive button calls onRetry.
     */
    public static void showRetryDialog(Activity activity, DialogInterface.OnClickListener onRetry) {
        // A dialog on a finishing activity may fail to attach its window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("网络异常，是否重试")
                .setPositiveButton("重试", onRetry)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}

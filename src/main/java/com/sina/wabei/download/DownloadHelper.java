/*
 * Entry points that start or cancel DownSerivce downloads and work out where their files go. A
 * start first checks the network. On Wi-Fi it starts the service at once; on other connections it
 * asks through a dialog; without a network it shows a dialog offering the airplane mode settings.
 * Dialogs appear only for an Activity context, and the data prompt also requires that Activity not
 * to be finishing. Final and temp paths are both named from url.hashCode() under
 * PreferenceManager.downFile, so the service and callers agree on them. A progress dialog and a
 * listener that drives it are also built here.
 */
package com.sina.wabei.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.sina.wabei.R;
import com.sina.wabei.model.SpreadApp;
import com.sina.wabei.preference.preference.PreferenceManager;
import com.sina.wabei.rxhttp.RequestHelper2;
import com.sina.wabei.rxhttp.download.DownloadEnqueueListener;
import com.sina.wabei.rxhttp.download.DownloadListener;
import com.sina.wabei.util.FileUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadHelper {

    /**
     * Same as the four-argument start, with autoInstall and canInterrupt both true.
     */
    public static void start(Context context, SpreadApp app) {
        if (RequestHelper2.isNetworkAvailable()) {
            if (RequestHelper2.isWifiConnected(context)) {
                startDownloadService(context, app, true, true);
            } else {
                showMobileDataDialog(context, app, true, true);
            }
        } else {
            showNoNetworkDialog(context);
        }
    }

    private static void showNoNetworkDialog(Context context) {

        // For any non-Activity context nothing is shown and the call returns silently.
        if (context instanceof Activity) {

            final Activity activity = (Activity) context;

            new AlertDialog.Builder(activity)
                    .setMessage(R.string.no_network_info)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .setPositiveButton(R.string.setting, (dialog, which) -> {
                        // If the settings screen cannot be started, the exception is discarded and
                        // nothing else happens.
                        try {
                            context.startActivity(new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
                        } catch (Exception e) {
                        }
                    })
                    .show();
        }

    }

    private static void showMobileDataDialog(Context context, SpreadApp app, boolean autoInstall, boolean canInterrupt) {
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // A finishing Activity gets no dialog, so the download is neither started nor asked
            // about.
            if (!activity.isFinishing()) {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.mobel_down_info)
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .setPositiveButton(R.string.confirmation, (dialog, which) -> {
                            // Confirming starts the download over mobile data with the caller's
                            // flags.
                            startDownloadService(context, app, autoInstall, canInterrupt);
                        })
                        .show();
            }

        }
    }

    public static void start(Context context, SpreadApp app, boolean autoInstall, boolean canInterrupt) {

        if (RequestHelper2.isNetworkAvailable()) {
            if (RequestHelper2.isWifiConnected(context)) {
                startDownloadService(context, app, autoInstall, canInterrupt);
            } else {
                showMobileDataDialog(context, app, autoInstall, canInterrupt);
            }
        } else {
            showNoNetworkDialog(context);
        }

    }

    private static void startDownloadService(Context context, SpreadApp app, boolean autoInstall, boolean canInterrupt) {
        // An empty or null url starts nothing, so no intent reaches the service.
        if (!TextUtils.isEmpty(app.url)) {
            final Intent intent = new Intent(context, DownSerivce.class);
            intent.putExtra("app", app);
            intent.putExtra("autoInstall", autoInstall);
            intent.putExtra("canInterrupt", canInterrupt);
            context.startService(intent);
        }
    }

    /**
     * Sends an intent with only the app and the cancel flag; the service removes its notification
     * and cancels any running task for app.id.
     */
    public static void cancelDownload(Context context, SpreadApp app) {
        if (!TextUtils.isEmpty(app.url)) {
            final Intent intent = new Intent(context, DownSerivce.class);
            intent.putExtra("app", app);
            intent.putExtra("cancel", true);
            context.startService(intent);
        }
    }

    /**
     * Returns the final path for a url, or null when the url is empty or holds no file name with a
     * listed extension. The name is url.hashCode(), an underscore and the matched name. For
     * example, a url ending in /files/game.apk gives <hash>_game.apk, and a negative hash keeps
     * its minus sign.
     */
    public static String getDownloadPath(String url) {
        String path = null;
        if (!TextUtils.isEmpty(url)) {
            String sufix = "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|pdf|rar|zip|docx|doc";
            String reg = "[\\w]+[\\.](" + sufix + ")";
            final Matcher matcher = Pattern.compile(reg).matcher(url);
            // With several matches the last one wins, so the file name nearest the url's end is
            // used.
            while (matcher.find()) {
                final String result = matcher.group();
                path = new File(PreferenceManager.downFile, url.hashCode() + "_" + result).getAbsolutePath();
            }
        }

        return path;
    }

    public static File getDownloadFile(String url) {
        final String downloadPath = getDownloadPath(url);
        if (!TextUtils.isEmpty(downloadPath)) {
            return new File(downloadPath);
        }
        return null;
    }

    /**
     * Temp file for an unfinished download: <hash>.wkd in the same folder, so a url always maps to
     * the same temp and final names.
     */
    public static String getTempPath(String url) {
        return !TextUtils.isEmpty(url) ? new File(PreferenceManager.downFile, String.valueOf(url.hashCode()) + ".wkd").getAbsolutePath() : null;
    }

    public static File getTempFile(String url) {
        return !TextUtils.isEmpty(getTempPath(url)) ? new File(getTempPath(url)) : null;
    }

    /**
     * The positive button only dismisses the dialog, leaving the download running; the negative
     * one dismisses it, then runs onCancel if given. Max is 100, so progress runs on a 0 to 100
     * scale.
     */
    public static ProgressDialog createProgressDialog(final Context context, rx.functions.Action0 onCancel) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("文件下载");
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);

        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载", (dialog, which) -> {
            dialog.dismiss();
        });
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载", (dialog, which) -> {
            dialog.dismiss();
            if (onCancel != null) {
                onCancel.call();
            }
        });
        return progressDialog;
    }

    /**
     * The dialog is created along with the listener, and its cancel button sends a cancel intent
     * to DownSerivce for this app. On start and resume the dialog is shown only if it is not
     * already showing.
     */
    public static DownloadEnqueueListener createDownloadListener(Context context, SpreadApp spreadApp) {

        return new DownloadListener() {

            ProgressDialog progressDialog = createProgressDialog(context, () -> {
                cancelDownload(context, spreadApp);
            });

            @Override
            public void onStart(int configChanges) {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onProgress(int progress, long downloadedBytes, long totalBytes) {
                final int lastProgress = progressDialog.getProgress();
                // The dialog only takes relative increments, so the absolute progress is turned
                // into a delta; for example, shown 30 and new progress 45 gives +15.
                final int alteredProgress = progress - lastProgress;

                progressDialog.incrementProgressBy(alteredProgress);
                // Shown beside the bar as downloaded and total sizes, formatted by
                // FileUtils.formatSize.
                progressDialog.setProgressNumberFormat(FileUtils.formatSize(downloadedBytes) + "/" + FileUtils.formatSize(totalBytes));
            }

            @Override
            public void onResume() {
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }

            @Override
            public void onComplete() {
                // Completion dismisses the dialog; no other overridden callback here closes it.
                progressDialog.dismiss();
            }
        };
    }

}

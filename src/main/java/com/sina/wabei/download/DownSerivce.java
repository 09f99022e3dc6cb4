/*
 * Runs app downloads as an IntentService, so intents are handled one at a time on a worker thread,
 * and each carries a SpreadApp under the "app" extra. An intent either installs an already
 * finished file, cancels a task, or toggles one. Toggling pauses a running download and restarts a
 * stopped or failed one; otherwise a new download is enqueued into a temp file, which is renamed
 * to the final path on completion. The static runningTasks map, keyed by app id, is shared by
 * onHandleIntent, each download's listener, and the EventBus subscription that attaches an enqueue
 * listener matched by url. Notification actions are PendingIntents that send intents back to this
 * same service.
 */
package com.sina.wabei.download;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.orhanobut.logger.Logger;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.event.DownloadCallbackEnqueueEvent;
import com.sina.wabei.event.StartDownEvent;
import com.sina.wabei.model.SpreadApp;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.RequestHelper;
import com.sina.wabei.rxhttp.download.DownloadError;
import com.sina.wabei.rxhttp.download.DownloadListener;
import com.sina.wabei.rxhttp.download.DownloadManager;
import com.sina.wabei.rxhttp.download.DownloadRequest;
import com.sina.wabei.util.AppInfo;
import com.sina.wabei.util.EventBus;
import com.sina.wabei.util.ThreadUtils;

import java.io.File;
import java.text.NumberFormat;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DownSerivce extends IntentService {

    /**
     * Tasks by app id. The map is static, so every intent and service instance in the process sees
     * it. An entry is added when a download is enqueued and removed on cancel, pause or
     * completion. An entry with a running status is what turns a repeat intent into a pause.
     */
    public static SparseArray<DownloadTask> runningTasks = new SparseArray<>();

    private NotificationManager notificationManager;
    private DownloadManager downloadManager;
    /**
     * Incremented for every PendingIntent made, so each gets its own request code and
     * FLAG_CANCEL_CURRENT never replaces the intent behind another action.
     */
    private static int requestCode;
    /**
     * Rebuilt on every createActionIntent call; only the latest built intent is kept here.
     */
    private Intent serviceIntent;
    public DownSerivce() {
        super("DownService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Both are set up before any intent is handled, since onHandleIntent and the listener
        // callbacks use them.
        downloadManager = DownloadManager.getInstance(getApplicationContext());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final SpreadApp app = intent.getParcelableExtra("app");
        // Both default to true when absent. Intents built by createActionIntent carry neither, so
        // notification actions always run with canInterrupt true and can pause or resume.
        boolean autoInstall = intent.getBooleanExtra("autoInstall", true);
        boolean canInterrupt = intent.getBooleanExtra("canInterrupt", true);

        if (app != null) {
            final Context application = this.getApplication();

            final String downloadPath = DownloadHelper.getDownloadPath(app.url);
            final File downloadFile = new File(downloadPath);
            // A file at the final path means the download already happened: optionally launch the
            // installer, then stop without touching runningTasks.
            if (downloadFile.exists()) {
                if (autoInstall) {
                    final Intent action = AppInfo.getInstallIntent(app, downloadPath);
                    application.startActivity(action);
                }

                this.stopSelf();

                return;
            }

            final String tempPath = DownloadHelper.getTempPath(app.url);

            // The cancel flag is read only after the finished-file check, so it takes effect only
            // while no final file exists.
            boolean cancel = intent.getBooleanExtra("cancel", false);

            if (cancel) {
                // The notification id is app.id, the same id used by every notify call for this
                // app.
                this.notificationManager.cancel(app.id);

                final DownloadTask downloadTask = runningTasks.get(app.id);
                if (downloadTask == null) {
                    // No registered task means nothing is running for this app, so only the
                    // notification is removed.
                    return;
                }

                if (downloadTask.enqueueListener != null) {
                    // Listener callbacks are moved onto the main thread, as everywhere else this
                    // service calls the enqueue listener.
                    Observable.just(1)
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> downloadTask.enqueueListener.onStop(), Throwable::printStackTrace);
                }

                // Removed before cancelling, so later callbacks from the cancelled download find
                // no task for this id and no longer reach the enqueue listener.
                DownSerivce.runningTasks.remove(app.id);

                downloadManager.cancel(downloadTask.request, downloadTask.callback);
            } else {
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(application);

                if (!TextUtils.isEmpty(app.title)) {
                    builder.setContentTitle(app.title);
                }

                File appImageFile = null;
                if (!TextUtils.isEmpty(app.image)) {
                    appImageFile = RequestHelper.getImageCacheFile(app.image);
                }

                // The large icon is the cached app image when it exists on disk, otherwise the
                // launcher icon; the small icon is the system download icon either way.
                if (appImageFile != null && appImageFile.exists()) {
                    builder.setSmallIcon(android.R.drawable.stat_sys_download);
                    builder.setLargeIcon(BitmapFactory.decodeFile(appImageFile.getAbsolutePath()));
                } else {
                    builder.setSmallIcon(android.R.drawable.stat_sys_download);
                    builder.setLargeIcon(BitmapFactory.decodeResource(App.getAppResource(), R.mipmap.ic_launcher));
                }

                // Tapping the notification sends a non-cancel intent back here, which pauses a
                // running download or restarts a stopped or failed one.
                PendingIntent actionIntent = this.createActionIntent(application, app, false);
                builder.setContentIntent(actionIntent);

                final DownloadTask downloadTask = DownSerivce.runningTasks.get(app.id);
                // With canInterrupt false, an existing task is ignored and a second download is
                // started, replacing the map entry.
                if (downloadTask != null && canInterrupt) {
                    // Statuses other than running, stopped and failed match no case, so the intent
                    // does nothing further.
                    switch (downloadTask.request.getStatus()) {
                        case DownloadRequest.STATUS_RUNNING:
                        {
                            // Pausing: the first action gets the ic_cab_done_cont drawable instead
                            // of ic_cab_done_pause, and the task leaves the map before the manager
                            // cancels it.
                            this.addActions(application, app, builder, R.drawable.ic_cab_done_cont);

                            DownSerivce.runningTasks.remove(app.id);

                            downloadManager.cancel(downloadTask.request, downloadTask.callback);

                            if (downloadTask.enqueueListener != null) {
                                Observable.just(1)
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(integer -> downloadTask.enqueueListener.onStop(), Throwable::printStackTrace);
                            }

                            // Shows the last counts saved by onProgress. For example, 512 of 2048
                            // bytes gives 0.25 * 100 = 25%. A task with no progress yet has 0 of
                            // 0, giving NaN, which the int cast turns into 0.
                            builder.setContentText(this.getString(R.string.down_parse_info, (int) (downloadTask.downloadedBytes / (float) downloadTask.totalBytes * 100f) + "%"));
                            builder.setProgress((int) downloadTask.totalBytes, (int) downloadTask.downloadedBytes, false);

                            notificationManager.notify(app.id, builder.build());
                        }
                        break;
                        case DownloadRequest.STATUS_STOPPED:
                        case DownloadRequest.STATUS_FAILED:
                        {
                            this.addActions(application, app, builder, R.drawable.ic_cab_done_pause);

                            // Restarts from the same temp path with canInterrupt forced to true;
                            // the new task replaces the old one in the map.
                            this.startDownload(app, tempPath, builder, autoInstall, true);
                        }
                        break;
                    }
                } else {
                    this.addActions(application, app, builder, R.drawable.ic_cab_done_pause);

                    // Covers a first start for this app, or a start that must not toggle an
                    // existing task.
                    this.startDownload(app, tempPath, builder, autoInstall, canInterrupt);
                }
            }
        }
    }

    /**
     * Adds the toggle action (a non-cancel intent, with the given icon) followed by the cancel
     * action.
     */
    private void addActions(Context context, SpreadApp app, NotificationCompat.Builder builder, int icon) {
        builder.addAction(icon, this.getString(R.string.down_parse), this.createActionIntent(context, app, false));
        builder.addAction(R.drawable.ic_cab_done_cancel, this.getString(R.string.cancel), this.createActionIntent(context, app, true));
    }

    /**
     * Enqueues a download of app.url into tempPath and registers it in runningTasks. The listener
     * mirrors progress into the notification and forwards each event to the task's enqueue
     * listener on the main thread. On completion it moves the file to its final path.
     */
    private void startDownload(final SpreadApp app, String tempPath, NotificationCompat.Builder builder, boolean autoInstall, boolean canInterrupt) {
        final File tempFile = new File(tempPath);

        // start download
        DownloadRequest request = new DownloadRequest.DownloadRequestBuilder().url(app.url).filePath(tempPath).build();

        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onComplete() {
                super.onComplete();
                // The progress notification is removed before the file is moved and the installer
                // opened.
                if (notificationManager != null) {
                    notificationManager.cancel(app.id);
                }

                final File downloadedFile = new File(DownloadHelper.getDownloadPath(app.url));
                if (downloadedFile != null && tempFile != null) {
                    //tempFile 重命名

                    tempFile.renameTo(downloadedFile);

                    // The final file now holds the download, so the install intent points at it;
                    // the installer opens only when autoInstall is set and an intent was produced.
                    final Intent intent = AppInfo.getInstallIntent(app, downloadedFile.getAbsolutePath());
                    if (autoInstall && intent != null) {
                        builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, 0));
                        startActivity(intent);
                    }

                    // The task is looked up again rather than captured, because the enqueue
                    // listener may have been attached after this listener was created.
                    final DownloadTask downloadTask = runningTasks.get(app.id);
                    if (downloadTask != null) {
                        if (downloadTask.enqueueListener != null) {
                            Observable.just(1)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(integer -> downloadTask.enqueueListener.onComplete(), Throwable::printStackTrace);
                        }
                    }

                    // Completion is the only listener event that removes the task and stops the
                    // service.
                    runningTasks.remove(app.id);

                    DownSerivce.this.stopSelf();
                }
            }

            // Errors are only forwarded. The task stays in runningTasks, so a later intent for
            // this app goes through the status switch in onHandleIntent.
            @Override
            public void onError(DownloadError error) {
                super.onError(error);

                final DownloadTask downloadTask = runningTasks.get(app.id);
                if (downloadTask != null) {
                    if (downloadTask.enqueueListener != null) {
                        Observable.just(1)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(integer -> downloadTask.enqueueListener.onError(error), Throwable::printStackTrace);
                    }
                }
            }

            @Override
            public void onProgress(int progress, long downloadedBytes, long totalBytes) {
                super.onProgress(progress, downloadedBytes, totalBytes);

                // The percent text uses the default locale's percent format; for example, 300 of
                // 1200 bytes is 0.25, shown as 25%.
                builder.setContentText(DownSerivce.this.getString(R.string.down_info, NumberFormat.getPercentInstance().format(downloadedBytes / (float) totalBytes)));
                builder.setProgress((int) totalBytes, (int) downloadedBytes, false);

                final DownloadTask downloadTask = runningTasks.get(app.id);
                if (downloadTask != null) {
                    // Saved so that a pause in onHandleIntent can redraw the notification with the
                    // last known progress.
                    downloadTask.totalBytes = totalBytes;
                    downloadTask.downloadedBytes = downloadedBytes;
                    if (downloadTask.enqueueListener != null) {
                        Observable.just(1)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(integer -> downloadTask.enqueueListener.onProgress(progress, downloadedBytes, totalBytes), Throwable::printStackTrace);
                    }
                }

                if (notificationManager != null) {
                    notificationManager.notify(app.id, builder.build());
                }
            }

            @Override
            public void onStart(int configChanges) {
                super.onStart(configChanges);
                // onStart and onResume both post a StartDownEvent before notifying, so bus
                // subscribers hear of fresh starts and resumes alike.
                BusProvider.post(new StartDownEvent());
                final DownloadTask downloadTask = runningTasks.get(app.id);
                if (downloadTask != null) {
                    if (downloadTask.enqueueListener != null) {
                        Observable.just(1)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(integer -> downloadTask.enqueueListener.onStart(configChanges), Throwable::printStackTrace);
                    }
                }

                if (notificationManager != null) {
                    notificationManager.notify(app.id, builder.build());
                }
            }

            @Override
            public void onResume() {
                super.onResume();
                BusProvider.post(new StartDownEvent());
                final DownloadTask downloadTask = runningTasks.get(app.id);
                if (downloadTask != null) {
                    if (downloadTask.enqueueListener != null) {
                        Observable.just(1)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(integer -> downloadTask.enqueueListener.onResume(), Throwable::printStackTrace);
                    }
                }

                if (notificationManager != null) {
                    notificationManager.notify(app.id, builder.build());
                }
            }

            // Stopping only forwards to the enqueue listener; the notification is left as it is.
            @Override
            public void onStop() {
                super.onStop();
                final DownloadTask downloadTask = runningTasks.get(app.id);
                if (downloadTask != null) {
                    if (downloadTask.enqueueListener != null) {
                        Observable.just(1)
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(integer -> downloadTask.enqueueListener.onStop(), Throwable::printStackTrace);
                    }
                }
            }
        };

        // The task is created after enqueueing and stored by app id; append replaces any entry
        // already stored under that id.
        downloadManager.enqueue(canInterrupt, request, downloadListener);

        final DownloadTask downloadTask = new DownloadTask(app.url, request, downloadListener);
        runningTasks.append(app.id, downloadTask);

        // attach the enqueue listener registered for this url; the first one ends the subscription
        EventBus.getInstance().toObservable(DownloadCallbackEnqueueEvent.class)
                .takeFirst(event -> app.url.equals(event.url))
                .subscribe(downloadCallbackEnqueueEvent -> {
                            // Attached on the UI thread, and only if the task has no enqueue
                            // listener yet; the task is then stored again under app.id.
                            ThreadUtils.runOnUiThread(() -> {
                                if (downloadTask.enqueueListener == null) {
                                    downloadTask.enqueueListener = downloadCallbackEnqueueEvent.okDownloadEnqueueListener;
                                    DownSerivce.runningTasks.append(app.id, downloadTask);
                                }
                            });
                        },
                        throwable -> Logger.e(throwable, ""));
    }

    /**
     * Builds the notification action intent for this app; the cancel flag decides whether the
     * service cancels or toggles the download.
     */
    private PendingIntent createActionIntent(Context application, SpreadApp app, boolean cancel) {
        this.serviceIntent = new Intent(application, DownSerivce.class);
        this.serviceIntent.putExtra("app", app);
        this.serviceIntent.putExtra("cancel", cancel);
        return PendingIntent.getService(application, DownSerivce.requestCode++, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}

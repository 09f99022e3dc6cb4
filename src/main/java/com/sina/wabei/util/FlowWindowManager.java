/*
 * Shows an animated pet as a centered overlay window that takes no focus or touches, and supplies
 * the animation's frame images. showPetView builds the view, adds it to the system window manager
 * and logs an open event, replacing any pet view already shown. The frames come from loadPetFiles:
 * it uses already-extracted files, unzips an already-downloaded archive, or asks the user to
 * download the archive first. In each case it passes the sorted file list to the animation.
 * removePetView stops and detaches the current view.
 */
package com.sina.wabei.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.orhanobut.logger.Logger;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.analytics.EventNames;
import com.sina.wabei.analytics.EventTracker;
import com.sina.wabei.download.DownloadHelper;
import com.sina.wabei.event.DownloadCallbackEnqueueEvent;
import com.sina.wabei.model.Pet;
import com.sina.wabei.model.SpreadApp;
import com.sina.wabei.preference.preference.PreferenceManager;
import com.sina.wabei.rxhttp.SchedulerTransformer;
import com.sina.wabei.rxhttp.download.DownloadListener;
import com.sina.wabei.widget.anim.PetAnimationBase;
import com.sina.wabei.widget.anim.PetAnimationView;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class FlowWindowManager {

    /**
     * Fetched on the first showPetView and reused; while null, removePetView skips the window
     * removal.
     */
    private WindowManager windowManager = null;
    /**
     * Built together with windowManager and used by every later addView.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Root container currently added to the window; hasPetView tests it and removePetView clears
     * it.
     */
    private ViewGroup petView;
    /**
     * Animation inside the most recently created container; removePetView stops it.
     */
    private PetAnimationBase animView;
    /**
     * Pet currently shown, returned by getPet; removePetView resets it to null.
     */
    private Pet pet;
    /**
     * Holds each pet's extracted files in a subfolder named by the pet's id; it is reassigned on
     * every load.
     */
    private File petDir;

    /**
     * Every caller shares the instance held in App.ManagerHolder.flowWindowManager.
     */
    public static FlowWindowManager getInstance() {
        Logger.d("LiveWallPapersManager INSTANCE %s", App.ManagerHolder.flowWindowManager.hashCode());
        return App.ManagerHolder.flowWindowManager;
    }

    // 添加动画方法
    private ViewGroup createPetView(Activity activity, Pet pet, PetAnimationBase.PetAnimationListener petAnimationListener) {
        // Inflates the container layout, puts a new animation view in it and asks loadPetFiles for
        // the frames; showPetView adds the returned container to the window.
        ViewGroup containerView = (ViewGroup) View.inflate(App.getAppContext(), R.layout.livewall_papers_container, null);
        FrameLayout container = (FrameLayout) containerView.findViewById(R.id.container);
        animView = new PetAnimationView(App.getAppContext(), 40,pet);
        animView.setAnimationListener(petAnimationListener);
        // Pets with ids 3 through 11 get a gap time of 60; every other id keeps the view's
        // default.
        switch(pet.id) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                animView.setGapTime(60);
                break;
            default:
                break;
        }
        // The callback captures this local rather than the field, so frames loaded later still go
        // to this view even if a newer showPetView has replaced animView.
        PetAnimationBase anim = animView;
        Action1<List<File>> listAction = (files) -> {
            anim.setmBitmapResourcePath(files);
            anim.play();
        };
        // When extracted files already exist, the callback and play() run right here, before the
        // view is added to the container; otherwise they run after unzipping or after the
        // download.
        loadPetFiles(activity,pet,listAction);
        container.addView(animView);
        return containerView;
    }

    public void removePetView() {
        // Exceptions are logged and not rethrown, so callers such as showPetView carry on.
        try {
            if(animView!=null)
            animView.stop();
            if (petView != null)
                petView.removeAllViews();
            if (windowManager != null)
                windowManager.removeView(petView);
            petView = null;
            pet=null;
        } catch (Exception e) {
            Logger.e(e,"removePetView");
        }
    }

    /**
     * True once showPetView has created the view, until removePetView clears it.
     */
    public boolean hasPetView(){
        return petView!=null;
    }

    public void showPetView(Activity activity,Pet pet,PetAnimationBase.PetAnimationListener petAnimationListener) {
        Logger.d("showPopupWindow");
        try {
            // The window manager and layout params are set up only on the first call and kept for
            // later ones.
            if (windowManager == null) {
                windowManager = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
                layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,//修改位置为顶层，无法接受事件
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                layoutParams.gravity = Gravity.CENTER;
            }
            // Taking down the old view also sets pet to null, so the new pet has to be stored
            // after this step.
            if (petView != null) {
                removePetView();
            }
            this.pet = pet;
            petView = createPetView(activity,pet,petAnimationListener);
            windowManager.addView(petView, layoutParams);
            ThreadUtils.execute(() -> {
                EventTracker.onEvent(EventNames.ANIMAL_OPEN, pet.name);
            });
        } catch (Exception e) {
            Logger.e(e, "showPetView");
        }
    }

    /**
     * Example: the files for pet id 5 are looked for in the folder 5 under downImage/animals, and
     * the archive at the download path of its zipurl.
     */
    private void loadPetFiles(Activity activity, Pet pet, Action1<List<File>> listAction) {
        petDir = new File(PreferenceManager.downImage+"/animals");
        if (!petDir.exists()) {
            petDir.mkdirs();
        }
        SpreadApp app = new SpreadApp();
        app.id = pet.id;
        app.isApk = false;
        app.url = pet.zipurl;
        File targetFile = new File(petDir, String.valueOf(app.id));
        File zip = new File(DownloadHelper.getDownloadPath(app.url));

        File[] files = targetFile.listFiles();
        // exists() is checked first, so listFiles() is only read for a folder that is present; an
        // empty folder falls through to the archive check.
        if (targetFile.exists() && files.length > 0) {
            List<File> list = Arrays.asList(files);
            sortFiles(list);
            listAction.call(list);
        } else if (zip.exists()) {
            unzipPetFiles(targetFile, app, listAction);
        } else {
            new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("当前效果资源文件不存在，下载后才可使用，是否下载")
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton("下载", (dialog, which) -> {
                    dialog.dismiss();
                    ThreadUtils.execute(() -> {
                        EventTracker.onEvent(EventNames.ANIMAL_DOWNLOAD, pet.name);
                    });
                    downloadPetZip(activity,listAction,app,targetFile);
                }).show();
        }
    }

    private void sortFiles(List<File> list) {
        // Puts directories before files. Two names that both contain '_' are ordered by the number
        // between the first '_' and the last '.'; any other pair is ordered by plain string order.
        // Example: frame_2.png against frame_10.png gives 2 - 10 = -8, so frame_2 comes first,
        // where string order would put frame_10 first.
        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                if (o1.isDirectory() && o2.isFile())
                    return -1;
                if (o1.isFile() && o2.isDirectory())
                    return 1;
                if(o1.getName().contains("_")&&o2.getName().contains("_")) {
                    return num(o1.getName())- num(o2.getName());
                }
                return o1.getName().compareTo(o2.getName());
            }

            private int num(String name) {
                int num =0;
                try{
                    // If the last '.' comes before the first '_' or is missing, the end index
                    // falls before the start and substring throws; this is caught like a parse
                    // failure.
                    num= Integer.parseInt(name.substring(name.indexOf('_') + 1,name.lastIndexOf('.')));
                }catch(Exception e){
                    // names without a numeric part sort as 0
                }
                return num;
            }
        });
    }

    private void downloadPetZip(Context context, Action1<List<File>> listAction, SpreadApp app, File targetFile) {
        // The download starts before the listener is posted, and the event pairs the listener with
        // this download's url.
        DownloadHelper.start(context, app, false, false);
        EventBus.getInstance().post(new DownloadCallbackEnqueueEvent(app.url, new DownloadListener() {
            // The dialog is made when the listener is created; its cancel action cancels this
            // download.
            ProgressDialog progressDialog = DownloadHelper.createProgressDialog(context, () -> DownloadHelper.cancelDownload(context, app));
            @Override
            public void onStart(int max) {
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }

            @Override
            public void onProgress(int progress, long bytesWritten, long contentLength) {
                // The callback reports an absolute value, so only the difference is added: shown
                // 30 and progress 45 adds 15, leaving the bar at 45.
                int last = progressDialog.getProgress();
                progressDialog.incrementProgressBy(progress - last);
                progressDialog.setProgressNumberFormat(FileUtils.formatSize(bytesWritten) + "/" + FileUtils.formatSize(contentLength));
            }

            @Override
            public void onPending() {
                if (!progressDialog.isShowing())
                    progressDialog.show();
            }

            @Override
            public void onComplete() {
                // After the dialog closes, the archive is extracted into the pet's folder, and
                // from there the frames reach listAction.
                progressDialog.dismiss();
                unzipPetFiles(targetFile, app,listAction);
            }
        }));
    }

    private void unzipPetFiles(File parent, SpreadApp app, Action1<List<File>> listAction){
        // The work runs inside an Observable on the schedulers from SchedulerTransformer; the
        // sorted list goes to listAction, and a failure is only logged, so the animation gets no
        // frames.
        Observable.create((Observable.OnSubscribe<List<File>>) subscriber -> {
            try {
                // mkdir creates only this last folder; its parent petDir was already created in
                // loadPetFiles.
                if (!parent.exists())
                    parent.mkdir();
                List<File> list = ZipUtils.unzip(new File(DownloadHelper.getDownloadPath(app.url)), parent.getAbsolutePath(), null);
                sortFiles(list);
                subscriber.onNext(list);
            } catch (Exception e) {
                subscriber.onError(e);
            }
        })
            .compose(SchedulerTransformer.applySchedulers())
            .subscribe(listAction, (e -> Logger.e(e, "unZip")));

    }

    public Pet getPet() {
        return pet;
    }

}

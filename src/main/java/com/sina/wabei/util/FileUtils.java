/*
 * Formats byte counts, copies files and fetches images into a folder named after the app on
 * external storage. loadImage builds an RxJava chain that first emits the file already on disk.
 * Only when none exists does it download the picture with Glide, write it as PNG and emit that
 * file. The work runs on a new thread and results arrive on the main thread. getImageDir supplies
 * the folder and creates it on demand.
 */
package com.sina.wabei.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.sina.wabei.App;
import com.sina.wabei.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutionException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FileUtils {

    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        String fileSizeString = null;
        // Thresholds are powers of 1024; for example, 1536 gives "1.50K" and 1048576 gives
        // "1.00M". Negative sizes return null.
        if (size >= 0) {
            if (size < 1024) {
                fileSizeString = df.format((double) size) + "B";
            } else if (size < 1048576) {
                fileSizeString = df.format((double) size / 1024) + "K";
            } else if (size < 1073741824) {
                fileSizeString = df.format((double) size / 1048576) + "M";
            } else {
                fileSizeString = df.format((double) size / 1073741824) + "G";
            }
        }
        return fileSizeString;
    }

    public static String getImageDir() {
        String dirPath = Environment.getExternalStorageDirectory().toString() + "/" +
                App.getStr(R.string.app_name) + "/";
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            // The mkdirs result is only logged; the path is returned whether or not the folder
            // could be made.
            boolean result = dirFile.mkdirs();
            Logger.t("FileUtils").d("mkdirs %b", result);
        }
        return dirPath;
    }

    /**
     * 复制单个文件
     *
     * @param oldFile File 原文件
     * @param newPath String 复制后路径
     */
    public static void copyFile(File oldFile, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            // When the source is missing, nothing is written and no target file is created;
            // failures are printed, not thrown.
            if (oldFile.exists()) { //文件存在时
                try (InputStream inStream = new FileInputStream(oldFile); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("error  ");
            e.printStackTrace();
        }

    }

    public static Observable<File> loadImage(final String url, final boolean showToast, final @StringRes int messageRes) {
        if (TextUtils.isEmpty(url))
            return Observable.error(new Throwable(App.getStr(R.string.load_pic_failed)));
        Logger.t("ArticleTemplateImpl").d("ImageLoader url %s", url);
        // The cache name depends only on the URL's hashCode, so the same URL always maps to the
        // same file, and the name may begin with a minus sign.
        final File file = new File(getImageDir(), url.hashCode() + ".png");
        // concat subscribes to the download part only after the disk part completes. With first()
        // below, an existing file ends the chain before any download starts.
        return Observable.concat(Observable.create((Observable.OnSubscribe<File>) subscriber -> {
            if (file.exists())
                subscriber.onNext(file);
            subscriber.onCompleted();
        }), Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                // The toast is posted to the main thread because this block runs on the background
                // thread chosen by subscribeOn.
                if (showToast) {
                    Observable.just(1).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> ToastUtils.showToastRes(messageRes)
                                    , e -> Logger.e(e, ""));
                }
                Bitmap bitmap = null;
                try {
                    // Integer.MIN_VALUE for both sizes asks Glide for the original size. get()
                    // blocks until the bitmap is ready, which is why this runs off the main
                    // thread.
                    bitmap = Glide.with(App.getAppContext()).load(url).asBitmap().into(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // A null bitmap means the download was interrupted or failed, and it is reported
                // as an error with the load-failure string.
                if (bitmap != null)
                    subscriber.onNext(bitmap);
                else
                    subscriber.onError(new Throwable(App.getStr(R.string.load_pic_failed)));
                subscriber.onCompleted();
            }
        }).flatMap(bitmap -> Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    // PNG is lossless, so the quality argument 10 does not reduce the image.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
                    fos.close();
                    subscriber.onNext(file);
                } catch (IOException e) {
                    e.printStackTrace();
                    subscriber.onError(new Throwable(App.getStr(R.string.load_pic_failed)));
                }
            }
        }))).first().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }
}

package com.sina.wabei.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import com.bumptech.glide.g_2;
import com.sina.wabei.App;
import com.sina.wabei.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutionException;

import rx.c_2;
import rx.i_2;

public class FileUtils {

    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = null;
        if (size > 100) {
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
            boolean result = dirFile.mkdirs();
            com.c.a.d.b("FileUtils").a("mkdirs %b", result);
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
            if (oldFile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldFile); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
            }
        } catch (Exception e) {
            System.out.println("error  ");
            com.google.a.a.a.a.a.a_2.a(e);
        }

    }

    public static c_2<File> loadImage(final String url, final boolean showToast, final @StringRes int messageRes) {
        if (TextUtils.isEmpty(url))
            return c_2.b(new Throwable(App.getStr(R.string.load_pic_failed)));
        com.c.a.d.b("ArticleTemplateImpl").a("ImageLoader url %s", url);
        final File file = new File(getImageDir(), url.hashCode() + ".png");
        return c_2.a(c_2.a((c_2.a_2<File>) subscriber -> {
            if (file.exists())
                subscriber.a(file);
            subscriber.a();
        }), c_2.a(new c_2.a_2<Bitmap>() {
            @Override
            public void call(i_2<? super Bitmap> subscriber) {
                if (showToast) {
                    c_2.b(1).b(rx.g.a_2.a()).a(rx.a.a.a_2.a())
                            .a(integer -> ToastUtils.showToastRes(messageRes)
                                    , e -> com.c.a.d.a(e, ""));
                }
                Bitmap bitmap = null;
                try {
                    bitmap = g_2.b(App.getAppContext()).a(url).h().c(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                } catch (InterruptedException e) {
                    com.google.a.a.a.a.a.a_2.a(e);
                } catch (ExecutionException e) {
                    com.google.a.a.a.a.a.a_2.a(e);
                }
                if (bitmap != null)
                    subscriber.a(bitmap);
                else
                    subscriber.a(new Throwable(App.getStr(R.string.load_pic_failed)));
                subscriber.a();
            }
        }).c(bitmap -> c_2.a(new c_2.a_2<File>() {
            @Override
            public void call(i_2<? super File> subscriber) {
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 10, fos);
                    subscriber.a(file);
                } catch (FileNotFoundException e) {
                    com.google.a.a.a.a.a.a_2.a(e);
                    subscriber.a(new Throwable(App.getStr(R.string.load_pic_failed)));
                }
            }
        }))).d().b(rx.g.a_2.a()).a(rx.a.a.a_2.a());
    }
}

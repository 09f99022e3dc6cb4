/*
 * Shares text and images to the com.tencent.mm app through explicit intents, and supports that
 * with cached-image decoding, PNG encoding, a saved-image notification and a share report request.
 * The image paths take a list of URLs from the caller or from a ShareInfo and load each through
 * FileUtils.loadImage as an Observable. They collect the resulting file Uris with toList, and only
 * then build an ACTION_SEND or ACTION_SEND_MULTIPLE intent. Each intent start catches
 * ActivityNotFoundException and logs it. getImageCacheFile defines the cache file name that
 * loadCachedBitmap reads.
 */
package com.sina.wabei.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.model.ShareInfo;
import com.sina.wabei.preference.preference.PreferenceManager;
import com.sina.wabei.rxhttp.RequestHelper2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ShareUtils {

    /**
     * Returns null when the cache file for the URL is absent. RGB_565 stores 2 bytes per pixel
     * instead of the 4 of ARGB_8888, at the cost of alpha.
     */
    public static Bitmap loadCachedBitmap(String imageUrl) {
        File cacheFile = getImageCacheFile(imageUrl);
        if (cacheFile.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            return BitmapFactory.decodeFile(cacheFile.toString(), opts);
        }
        return null;
    }

    /**
     * The bitmap is compressed before the null check, so a null bitmap throws here; it is
     * recycled only when recycle is set.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        if (recycle && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Taking the bytes after recycling still works because compress already wrote the full PNG
        // into the stream; PNG ignores the quality value 100.
        byte[] rawImage = stream.toByteArray();
        try {
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rawImage;
    }

    @SuppressLint("NewApi")
    public static void notifySavedImage(Context context, File file) {
        if (context == null || file == null || !file.exists()) {
            return;
        }
        // Below API 11 nothing is shown, because Notification.Builder is not available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Resources resources = context.getResources();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "image/png");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Tapping the notification opens the file through ACTION_VIEW in a new task, and
            // setAutoCancel dismisses it on tap.
            Notification.Builder notiBuilder = new Notification.Builder(context);
            notiBuilder.setContentTitle(resources.getString(R.string.notify_info))
                       .setContentText(resources.getString(R.string.save_image_success))
                       .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0))
                       .setLargeIcon(BitmapFactory.decodeFile(file.getAbsolutePath()))
                       .setSmallIcon(R.mipmap.ic_launcher)
                       .setWhen(System.currentTimeMillis())
                       .setAutoCancel(true);

            Notification notification = notiBuilder.getNotification();
            // Clearing FLAG_NO_CLEAR keeps the notification removable by the user's clear action.
            notification.flags &= ~Notification.FLAG_NO_CLEAR;

            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id means each save replaces the previous save notification instead of
            // stacking.
            notificationManager.notify(789, notification);
        }
    }

    public static File getImageCacheFile(String url) {
        // The name is the Md5Utils.md5 key of the URL plus ".0" inside
        // PreferenceManager.imageCache, so equal URLs always map to the same file.
        String cacheKey = Md5Utils.md5(url);
        return new File(PreferenceManager.imageCache, cacheKey + ".0");
    }

    public static void reportShare(final String channel, final String shareId, final String errno, final String errmsg) {
        // An empty or null errno is sent as "ERR_UNKNOWN". Both outcomes are only logged, so
        // callers get no result back.
        RequestHelper2.requestMap("upload_share",
                map -> Logger.d("uploadError 请求成功" + map.toString()),
                (code, throwable) -> Logger.e(throwable, "uploadError 请求失败 %s" + throwable.toString()),
                channel, shareId, TextUtils.isEmpty(errno) ? "ERR_UNKNOWN" : errno, errmsg);
    }

    /**
     * 分享多张图片到朋友圈
     * @param description 分享的描述
     * @param uriList 本地图片Uri
     */
    public static void shareImagesToTimeline(Context context, String description,
                                             ArrayList<Uri> uriList) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(new ComponentName("com.tencent.mm",
                                              "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        intent.setType("image/*");

        if (!TextUtils.isEmpty(description)) {
            intent.putExtra("Kdescription", description);
        }

        // With no Uris the intent is still sent as ACTION_SEND carrying only the description. One
        // Uri goes as a single EXTRA_STREAM, and several go as an ArrayList under
        // ACTION_SEND_MULTIPLE.
        if (uriList == null || uriList.size() == 0) {
            intent.setAction(Intent.ACTION_SEND);
        } else if (uriList.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_STREAM, uriList);
        }
        try {
            // The hint toast is shown before the start, so it appears even when the activity is
            // missing.
            ToastUtils.showToastRes(R.string.open_wx_circle_hint);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(e, "");
        }
    }

    /**
     * 分享多张图片到微信朋友圈
     */
    public static void shareInfoToTimeline(Context context, ShareInfo shareInfo) {
        shareTimelineWithPics(context, shareInfo, null);
    }

    public static void shareTimelineWithPics(Context context, ShareInfo shareInfo, List<String> picUrls) {
        List<String> imageUrls = new ArrayList<>();
        // The sources are exclusive and are tried in order: caller URLs, then shareInfo.pics, then
        // the thumb alone. With none of them the list stays empty.
        if (picUrls != null && picUrls.size() > 0) {
            imageUrls = picUrls;
        } else if (shareInfo.pics != null && shareInfo.pics.size() > 0) {
            imageUrls = shareInfo.pics;
        } else if (!TextUtils.isEmpty(shareInfo.thumb)) {
            imageUrls.add(0, shareInfo.thumb);
        }

        String description;
        // The text is the description or the invite string, then a newline, then the url if
        // present; for example, description "Hi" with a url gives "Hi", a newline, then the url.
        if (TextUtils.isEmpty(shareInfo.description)) {
            description = App.getStr(R.string.invite_des) + "\n";
        } else {
            description = shareInfo.description + "\n";
        }
        if (!TextUtils.isEmpty(shareInfo.url)) {
            description = description + shareInfo.url;
        }
        final String shareText = description;

        // toList emits once, after every load completes, and flatMap may reorder images whose
        // loads finish out of order. An error from any load goes to the error handler, and nothing
        // is shared. An empty list still reaches shareImagesToTimeline, which then sends text
        // only.
        Observable.from(imageUrls)
           .filter(s -> !TextUtils.isEmpty(s))
           .flatMap(new Func1<String, Observable<File>>() {
               @Override
               public Observable<File> call(String url) {
                   return FileUtils.loadImage(url, false, R.string.load_img);
               }
           })
           .map(Uri::fromFile)
           .toList()
           .subscribe(uris -> shareImagesToTimeline(context, shareText, (ArrayList<Uri>) uris),
               e -> Logger.e(e, "shareMulitImageToTimeline"));
    }

    public static void shareTextToWeChat(Context context, ShareInfo shareInfo) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(new ComponentName("com.tencent.mm",
                                              "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/*");

        String description;
        if (TextUtils.isEmpty(shareInfo.description)) {
            description = App.getStr(R.string.invite_des) + "\n";
        } else {
            description = shareInfo.description + "\n";
        }
        if (!TextUtils.isEmpty(shareInfo.url)) {
            description = description + shareInfo.url;
        }

        // description always holds at least a newline here, so EXTRA_TEXT is set in every case.
        if (!TextUtils.isEmpty(description)) {
            intent.putExtra(Intent.EXTRA_TEXT, description);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(e, "");
        }
    }

    public static void shareImagesToWeChat(Context context, ArrayList<Uri> uriList) {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setComponent(new ComponentName("com.tencent.mm",
                                              "com.tencent.mm.ui.tools.ShareImgUI"));
        intent.setType("image/*");
        // Unlike shareImagesToTimeline, an empty list logs and returns without starting anything.
        if (uriList == null || uriList.size() == 0) {
            Logger.e("分享图片不能为 空");
            return;
        } else if (uriList.size() == 1) {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uriList.get(0));
        } else {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_STREAM, uriList);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(e, "");
        }
    }

    /**
     * 分享图片到微信
     * @param shareInfo 分享信息
     */
    public static void shareInfoToWeChat(Context context, ShareInfo shareInfo) {
        shareImagesWithInfoToWeChat(context, shareInfo, null);
    }

    public static void shareImagesWithInfoToWeChat(Context context,
                                                   ShareInfo shareInfo,
                                                   List<String> filePaths) {
        List<String> imageUrls = new ArrayList<>();
        // Caller paths replace ShareInfo entirely. Otherwise pics come first, and the thumb, when
        // set, goes last.
        if (filePaths != null && filePaths.size() > 0) {
            imageUrls = filePaths;
        } else {
            // Unlike the timeline path, the thumb is added on top of pics, in a copy of them.
            if (shareInfo.pics != null && shareInfo.pics.size() > 0) {
                imageUrls = new ArrayList<>(shareInfo.pics);
            }
            if (!TextUtils.isEmpty(shareInfo.thumb)) {
                imageUrls.add(shareInfo.thumb);
            }
        }

        // An empty URL list, or one whose entries are all empty, reaches shareImagesToWeChat as an
        // empty list and ends there. Any load error goes to the error handler instead.
        Observable.from(imageUrls)
           .filter(s -> !TextUtils.isEmpty(s))
           .flatMap(url -> FileUtils.loadImage(url, false, R.string.load_img))
           .map(Uri::fromFile)
           .toList()
           .subscribe(uris -> shareImagesToWeChat(context, (ArrayList<Uri>) uris),
                   e -> Logger.e(e, "shareImgUIImg"));
    }

}

/*
 * Resolves image Uris to file paths, decodes image files at a reduced sample size, and writes
 * bitmaps as JPEG under external storage. decodeSampledBitmap chains getRealPathFromUri, an
 * existence check and decodeSampledBitmapFile, which reads the image bounds through decodeBounds
 * before the real decode. saveImageToGallery names the file and passes it to saveBitmapToDir,
 * which writes it, reports through ToastUtils and ShareUtils, and registers the file with the
 * media store.
 */
package com.sina.wabei.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.sina.wabei.App;
import com.sina.wabei.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFileUtils {
    /**
     * With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates no
     * pixels; the caller reuses these Options for the real decode.
     */
    private static BitmapFactory.Options decodeBounds(String imagePath){
        BitmapFactory.Options bOpt = new BitmapFactory.Options();
        bOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bOpt);
        return bOpt;
    }


    /**
     *
     * @return real path of image, or null if the uri is null.
     */
    public static String getRealPathFromUri(Uri uri){
        if(null == uri){
            return null;
        }
        String filePath = null;
        // Media-store Uris give their file path in the DATA column; with no cursor or no row, the
        // Uri's own path is used instead.
        Cursor cursor = App.getAppResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null &&  cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            filePath = cursor.getString(column_index);
        }else {
            filePath = uri.getPath();
        }
        // filePath was already copied out, so the result does not depend on when this close runs.
        ThreadUtils.execute(() -> {
            if (cursor != null) {
                cursor.close();
            }
        });
        return filePath;
    }

    public static Bitmap decodeSampledBitmap(Uri imageUri,int reqWidth, int reqHeight){
        Bitmap bitmap = null;
        String filePath = getRealPathFromUri(imageUri);
        if(!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if (file.exists()){
                bitmap = decodeSampledBitmapFile(file, reqWidth, reqHeight);
            }
        }
        return bitmap;
    }

    /**
     * Decode and sample down a bitmap,
     * avoiding OutOfMemory error.
     *
     * @param file file to load from , must be valid file path
     */
    public static Bitmap decodeSampledBitmapFile(File file, int reqWidth, int reqHeight){
        Bitmap bmp = null;

        FileInputStream fis = null;
        try{
            fis = new FileInputStream(file);
            BitmapFactory.Options bOpt = decodeBounds(file.getPath());

            if(null != bOpt){
                int outWidth = bOpt.outWidth;
                int outHeight = bOpt.outHeight;
                // sample down large bitmap to avoid OutOfMemory error.
                bOpt.inSampleSize = outWidth > outHeight ? outWidth / reqWidth : outHeight / reqHeight;
                bOpt.inJustDecodeBounds = false;
            }
            // The stream is still at its start because the bounds pass read the file by path; a
            // failed decode returns null.
            bmp  = BitmapFactory.decodeStream(fis, null, bOpt);
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            IoUtils.closeQuietly(fis);
        }

        return bmp;
    }

    /**
     * Save bitmap to directory "App_name/image/hashCode(bitmap).jpg"
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, boolean showToast) {
        String path = App.getStr(R.string.app_name) + "/image/";
        // Saving a bitmap with the same hash code again replaces the earlier file and takes the
        // rescan branch in saveBitmapToDir.
        String filename = String.valueOf(bitmap.hashCode()) + ".jpg";
        saveBitmapToDir(context, bitmap, path, filename, showToast);
    }

    public static void saveBitmapToDir(Context context, Bitmap bitmap, String dir, String filename, boolean showToast) {
        if (ImageFileUtils.isExternalStorageMounted()) {
            File destDir = new File(Environment.getExternalStorageDirectory(), dir);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File file = new File(destDir, filename);
            // Checked before FileOutputStream creates the file, since afterwards it would always
            // exist and the gallery step could not tell a new file from a replaced one.
            boolean isExits = false;
            if (file != null && file.exists()) {
                isExits = true;
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // compress reports failure by returning false, so it is turned into an exception
                // to reach the cleanup that deletes the partial file and shows the failure toast.
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                    throw new IOException("compress failed");
                }
                fos.flush();
                if (showToast) {
                    ToastUtils.showToastOnUiThread(App.getStr(R.string.download_image_suc));
                    ShareUtils.notifySavedImage(App.getAppContext(), file);
                }
            } catch (Exception e) {
                file.delete();
                ToastUtils.showToastRes(R.string.download_image_faield);
            } finally {
                IoUtils.closeQuietly(fos);
            }

            // Runs whether or not the write succeeded; its exceptions are only printed.
            try {
                // A new image is copied into the gallery by insertImage; a replaced file is scanned
                // again at its own path.
                if (!isExits)
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), filename, null);
                else
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToastRes(R.string.sdcard_not_available);
        }
    }

    public static boolean isExternalStorageMounted() {
        // Read-only or removed storage does not count, so saveBitmapToDir then only shows the
        // unavailable toast.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}

package com.sina.wabei.preference.preference;

import android.content.Context;

import com.sina.wabei.App;

import java.io.File;

/**
 * Storage folders of the app, under its external files dir (internal files dir when there is no
 * external storage). Resolved and created once, when the class is loaded.
 */
public class PreferenceManager {
    public static final String downImage;
    public static final String downFile;
    public static final String imageCache;

    static {
        // App.getAppContext must already return a context when this class is first used, because
        // these folders are resolved once.
        Context context = App.getAppContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        downImage = createDir(root, "image");
        downFile = createDir(root, "download");
        imageCache = createDir(root, "imageCache");
    }

    /**
     * Missing parent folders are made too, and the absolute path is returned, for example
     * root/image.
     */
    private static String createDir(File root, String name) {
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}

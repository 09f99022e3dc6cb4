package com.sina.wabei.util;

import android.content.res.Resources;

import com.sina.wabei.App;

public class ResourceUtil {

    /**
     * Id of res/raw/name; a file extension on the name is ignored. 0 when there is no such file.
     */
    public static int getRawId(String name) {
        // dot > 0 keeps a name like ".nomedia" whole. Example: "intro.mp3" looks up "intro". Null
        // name throws.
        int dot = name.lastIndexOf('.');
        String resName = dot > 0 ? name.substring(0, dot) : name;
        Resources resources = App.getAppResource();
        return resources.getIdentifier(resName, "raw", App.getAppContext().getPackageName());
    }
}

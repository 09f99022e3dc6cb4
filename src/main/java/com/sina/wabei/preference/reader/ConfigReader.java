/*
 * Loads the XML file named by a subclass's Config annotation and fills a new map through the
 * listener the subclass supplies from createListener.
 */
package com.sina.wabei.preference.reader;

import android.content.res.Resources;

import com.sina.wabei.App;
import com.sina.wabei.util.IoUtils;
import com.sina.wabei.util.ResourceUtil;
import com.sina.wabei.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public abstract class ConfigReader<K, T> {

    public HashMap<K, T> load() {
        InputStream inputStream = null;
        HashMap<K, T> map = null;
        try {
            Resources resources = App.getAppResource();
            map = new HashMap<K, T>();
            Config config = this.getClass().getAnnotation(Config.class);
            String[] paths = config != null ? config.value() : null;
            // Without the annotation or a path, an empty map is returned and no file is opened.
            if (paths == null || paths.length <= 0) {
                return map;
            }

            if (config.type() == 0) {
                inputStream = resources.getAssets().open(paths[0]);

            } else if (1 == config.type()) {
                inputStream = resources.openRawResource(ResourceUtil.getRawId(paths[0]));
            }
            // A type other than 0 or 1 leaves the stream null, so an empty map comes back.
            if (inputStream != null) {
                final XmlUtil.XmlParseListener listener = createListener(map);
                if (null == listener) {
                    throw new NullPointerException("listener 不能为空!");
                }
                XmlUtil.parse(inputStream, listener);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
        return map;
    }

    public abstract XmlUtil.XmlParseListener createListener(HashMap<K, T> map);
}

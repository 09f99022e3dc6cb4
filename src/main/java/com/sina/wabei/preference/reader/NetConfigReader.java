package com.sina.wabei.preference.reader;

import android.text.TextUtils;

import com.sina.wabei.preference.model.PrefConfig;
import com.sina.wabei.util.XmlUtil;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Each item tag describes one named request and becomes a PrefConfig keyed by its name:
 * name -> host, url -> label, method ("get"/"post") -> path, params (comma separated) -> tags,
 * files (comma separated) -> hosts, visible -> visible. The other fields keep the PrefConfig
 * defaults.
 */
@Config("config/net_config.xml")
public class NetConfigReader extends ConfigReader<String, PrefConfig> {

    @Override
    public XmlUtil.XmlParseListener createListener(final HashMap<String, PrefConfig> map) {
        return new XmlUtil.XmlParseListener() {

            private PrefConfig currentItem;

            @Override public void onStartTag(XmlPullParser parser) {
                if ("item".equals(parser.getName())) {
                    currentItem = new PrefConfig();
                    XmlUtil.readAttributes(parser, (attr) -> {
                        String value = attr[1];
                        switch (attr[0]) {
                            case "name":
                                currentItem.host = value;
                                break;
                            case "url":
                                currentItem.label = value;
                                break;
                            case "method":
                                currentItem.path = value;
                                break;
                            case "params":
                                currentItem.tags = split(value);
                                break;
                            case "files":
                                currentItem.hosts = split(value);
                                break;
                            case "visible":
                                currentItem.visible = Boolean.parseBoolean(value);
                                break;
                        }
                    });
                }
            }

            @Override public void onEndTag(XmlPullParser parser) {
                if ("item".equals(parser.getName())) {
                    map.put(currentItem.host, currentItem);
                }
            }
        };
    }

    /**
     * "a, b" gives {"a", "b"}; an empty text gives null.
     */
    private static String[] split(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }
}

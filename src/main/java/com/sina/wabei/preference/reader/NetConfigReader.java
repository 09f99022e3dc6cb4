/*
 * Turns the item tags of the net config XML into PrefConfig objects keyed by name. Each item start
 * tag creates an object and fills it from the tag's attributes, and the matching end tag stores it
 * in the map passed to createListener.
 */
package com.sina.wabei.preference.reader;

import android.text.TextUtils;

import com.sina.wabei.preference.model.PrefConfig;
import com.sina.wabei.util.XmlUtil;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Each item tag describes one named request and becomes a PrefConfig keyed by its name:
 * name -> name, url -> url, method ("get"/"post") -> method, params (comma separated) -> keys,
 * files (comma separated) -> fileKeys, visible -> visible. The other fields keep the PrefConfig
 * defaults.
 */
@Config("config/net_config.xml")
public class NetConfigReader extends ConfigReader<String, PrefConfig> {

    @Override
    public XmlUtil.XmlParseListener createListener(final HashMap<String, PrefConfig> map) {
        return new XmlUtil.XmlParseListener() {

            // Set by each item start tag and read by the matching end tag.
            private PrefConfig currentItem;

            @Override public void onStartTag(XmlPullParser parser) {
                if ("item".equals(parser.getName())) {
                    currentItem = new PrefConfig();
                    // Each attribute arrives as a pair, with attr[0] the name and attr[1] the
                    // value; names not listed in the switch are ignored.
                    XmlUtil.readAttributes(parser, (attr) -> {
                        String value = attr[1];
                        switch (attr[0]) {
                            case "name":
                                currentItem.name = value;
                                break;
                            case "url":
                                currentItem.url = value;
                                break;
                            case "method":
                                currentItem.method = value;
                                break;
                            case "params":
                                currentItem.keys = split(value);
                                break;
                            case "files":
                                currentItem.fileKeys = split(value);
                                break;
                            case "visible":
                                // parseBoolean gives true only for "true" in any letter case; any
                                // other text gives false.
                                currentItem.visible = Boolean.parseBoolean(value);
                                break;
                        }
                    });
                }
            }

            @Override public void onEndTag(XmlPullParser parser) {
                if ("item".equals(parser.getName())) {
                    // Items with the same name overwrite one another, so the last one in the file
                    // wins.
                    map.put(currentItem.name, currentItem);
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
        // Empty pieces stay in the result: "a,,b" gives {"a", "", "b"}. A trailing comma adds
        // nothing, because String.split drops trailing empty strings.
        String[] parts = value.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }
}

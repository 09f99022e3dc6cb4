/*
 * Builds a map of PrefRecord entries from the collect_config.xml asset, one per item element,
 * keyed by its class attribute. The parse listener keeps the item being built and the last child
 * attributes as fields, so each child element adds to the extras of the item around it, and the
 * item goes into the map when its end tag arrives.
 */
package com.sina.wabei.preference.reader;

import com.sina.wabei.preference.model.PrefRecord;
import com.sina.wabei.util.XmlUtil;

import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

@Config("config/collect_config.xml")
public class CollectConfigReader extends ConfigReader<String, PrefRecord> {

    @Override
    public XmlUtil.XmlParseListener createListener(final HashMap<String, PrefRecord> map) {
        return new XmlUtil.XmlParseListener() {
            
            private PrefRecord currentItem;
            private String currentCatId;
            private String currentChildName;

            @Override public void onStartTag(XmlPullParser parser) {
                if ("item".equals(parser.getName())) {
                    currentItem = new PrefRecord();
                    XmlUtil.readAttributes(parser, (attr) -> {
                        if ("class".equals(attr[0])) {
                            currentItem.key = attr[1];
                        } else if ("name".equals(attr[0])) {
                            currentItem.value = attr[1];
                        } else if ("exclude".equals(attr[0])) {
                            // parseBoolean gives true only for "true" in any letter case; any
                            // other text gives false.
                            currentItem.flag = Boolean.parseBoolean(attr[1]);
                        }
                    });
                } else if ("child".equals(parser.getName())) {
                    XmlUtil.readAttributes(parser, (attr) -> {
                        if ("catid".equals(attr[0])) {
                            currentCatId = attr[1];
                        } else if ("name".equals(attr[0])) {
                            currentChildName = attr[1];
                        }
                    });
                }
            }

            @Override public void onEndTag(XmlPullParser parser) {
                if ("item".equals(parser.getName())) {
                    // Items with the same class attribute replace each other, so the last one in
                    // the file wins.
                    map.put(currentItem.key, currentItem);
                } else if ("child".equals(parser.getName())) {
                    // The catid and name stored here were set when this child's start tag was
                    // read.
                    currentItem.extras.put(currentCatId, currentChildName);
                }
            }
        };
    }
}

package com.sina.wabei.util;

import android.util.Xml;

import com.sina.wabei.callback.ArrayConsumer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class XmlUtil {

    public interface XmlParseListener {
        void onStartTag(XmlPullParser parser);

        void onEndTag(XmlPullParser parser);
    }

    /**
     * Pull-parses the whole UTF-8 document, reporting every start and end tag. A malformed
     * document is reported as an IOException.
     */
    public static void parse(InputStream inputStream, XmlParseListener listener) throws IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // The listener sees the parser on the tag and must not advance it, or this
                    // loop skips events.
                    listener.onStartTag(parser);
                } else if (eventType == XmlPullParser.END_TAG) {
                    listener.onEndTag(parser);
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Wrapped so callers handle one exception type.
            throw new IOException(e);
        }
    }

    /**
     * Calls the consumer once per attribute of the current tag with {name, value}.
     */
    public static void readAttributes(XmlPullParser parser, ArrayConsumer<String> consumer) {
        for (int i = 0, count = parser.getAttributeCount(); i < count; i++) {
            consumer.accept(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
    }
}

package com.sina.wabei.util;

public class TextFormatter {

    /**
     * Text for display; null becomes "".
     */
    public static String format(String text) {
        // Any non-null text comes back unchanged.
        return text == null ? "" : text;
    }
}

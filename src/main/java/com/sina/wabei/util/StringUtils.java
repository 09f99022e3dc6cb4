package com.sina.wabei.util;

public class StringUtils {

    /**
     * verify if a string is blank
     *
     * @return true if the string is null, empty or whitespace only
     */
    public static boolean isBlank(String str) {
        // True for null, empty or whitespace only.
        return str == null || "".equals(str.trim());
    }


}

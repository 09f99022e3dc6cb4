package com.sina.wabei.util;

import com.orhanobut.logger.Logger;

/**
 * Thin front for the orhanobut Logger; messages are passed without format arguments.
 */
public class LogUtils {

    public static void log(String msg) {
        // The explicit empty array makes the message the whole text, with no format arguments.
        Logger.d(msg, new Object[0]);
    }

    /**
     * Same output as log, prefixed with "start: ".
     */
    public static void logStart(String msg) {
        Logger.d("start: " + msg, new Object[0]);
    }

    public static void debug(String msg) {
        Logger.d(msg, new Object[0]);
    }

    public static void d(String msg) {
        Logger.d(msg, new Object[0]);
    }

    public static void e(Throwable e, String msg) {
        Logger.e(e, msg);
    }
}

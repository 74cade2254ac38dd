/*
 * Thin wrapper over android.util.Log that drops every message when isDebug is false, and uses a
 * fixed tag unless one is given.
 */
package com.hikvision.ivms4510hd.utils;

import android.util.Log;

/**
 * 日志工具类
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class LogUtil {

    private static final String TAG = "ivms4510hd";

    /**
     * 是否输出日志
     */
    public static boolean isDebug = true;

    private LogUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    // The single-argument overloads forward to the tagged versions with the app tag.
    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            // String.valueOf turns a null message into the text "null" before logging.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    // Logs only the throwable's stack trace, with no message.
    public static void w(String tag, Throwable tr) {
        if (isDebug) {
            Log.w(tag, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}

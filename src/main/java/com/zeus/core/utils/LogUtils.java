/*
 * Thin wrappers over android.util.Log at debug and warning level, passing the tag and message
 * unchanged.
 */
package com.zeus.core.utils;

import android.util.Log;

/**
 * <p>描述：日志工具</p>
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}

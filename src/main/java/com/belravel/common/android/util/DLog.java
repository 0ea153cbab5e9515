/*
 * Wraps android.util.Log and tags messages with one shared default tag.
 */
package com.belravel.common.android.util;

import android.util.Log;

/**
 * The platform's debug log.
 */
public class DLog {

    private static final String TAG = "Yinz";

    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.v(tag, String.valueOf(msg));
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }
}

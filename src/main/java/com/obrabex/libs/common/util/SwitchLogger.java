/*
 * Keeps one static switch shared by every caller, and each method checks it before writing, so
 * setPrintLog(false) silences all later calls.
 */
package com.obrabex.libs.common.util;

import android.util.Log;

/**
 * Log front end that writes through android.util.Log only while printing is switched on.
 */
public class SwitchLogger {
    private static final String TAG = SwitchLogger.class.getSimpleName();
    private static boolean printLog = true;

    public static void setPrintLog(boolean isPrint) {
        printLog = isPrint;
    }

    public static void d(String tag, String msg) {
        if (printLog) {
            // String.valueOf turns a null message into the text "null" before it reaches Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (printLog) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (printLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(Exception e) {
        if (printLog) {
            // Logs under this class's own tag, together with the stack trace of the exception.
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }
    }
}

/*
 * Logging starts off, so nothing is logged or forwarded until setLogEnabled(true) is called.
 */
package com.tallano.location.toolkit.utils;

import android.util.Log;

/**
 * SDK log switch: while enabled, each line goes to android.util.Log and to the app's callback.
 */
public class LogUtil {

    public interface LogCallback {
        void onLogReceived(int priority, String tag, String msg);
    }

    private static volatile boolean logEnabled = false;
    private static volatile LogCallback logCallback;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isLogEnabled() {
        return logEnabled;
    }

    public static void setLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    public static void e(String tag, String msg) {
        if (!logEnabled) {
            return;
        }
        Log.e(tag, msg);
        // Copied to a local so that a callback cleared by another thread between the check and the
        // call cannot be dereferenced as null; the callback runs on whichever thread logged the
        // line.
        LogCallback callback = logCallback;
        if (callback != null) {
            callback.onLogReceived(Log.ERROR, tag, msg);
        }
    }
}

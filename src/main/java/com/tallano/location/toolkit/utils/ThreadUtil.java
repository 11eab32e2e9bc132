package com.tallano.location.toolkit.utils;

import android.util.Log;

public class ThreadUtil {
    /**
     * Logs what escapes a worker thread instead of letting it end the process quietly.
     */
    public static final Thread.UncaughtExceptionHandler EXCEPTION_HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            // This logs only while LogUtil is enabled; otherwise the exception leaves no trace.
            LogUtil.e("WzException", thread.getName() + ":" + Log.getStackTraceString(e));
        }
    };
}

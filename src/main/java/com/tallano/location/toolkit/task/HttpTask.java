/*
 * Sends one HTTP request on a shared background pool and hands the response code, message and JSON
 * data to an optional listener. execute returns at once, and the listener is called on the pool
 * thread, not on the caller's thread.
 */
package com.tallano.location.toolkit.task;

import com.tallano.location.toolkit.utils.ThreadUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one HttpHelper request off the calling thread and reports it to the listener, if any.
 */
public class HttpTask {
    /**
     * One cached pool serves every task: it reuses idle threads and starts new ones when all are
     * busy. Daemon threads do not keep the process alive, and anything thrown during a request
     * goes to the shared handler.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "http-task");
        thread.setDaemon(true);
        thread.setUncaughtExceptionHandler(ThreadUtil.EXCEPTION_HANDLER);
        return thread;
    });

    private final int timeout;
    private final String method;
    private final String url;
    private final String body;
    private final boolean isGzip;
    private final TaskListener listener;

    public HttpTask(int timeout, String userAgent, String method, String url, String body, boolean isGzip, TaskListener listener) {
        this.timeout = timeout;
        this.method = method;
        this.url = url;
        this.body = body;
        this.isGzip = isGzip;
        this.listener = listener;
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpResult result = HttpHelper.request(url, method, timeout, body, isGzip);
                if (listener != null) {
                    listener.onTaskComplete(result.code, result.message, result.jsonData);
                }
            }
        });
    }
}

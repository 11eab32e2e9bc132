/*
 * Callback that receives a finished task's result code, message and JSON payload.
 */
package com.tallano.location.toolkit.task;

public interface TaskListener {

    /**
     * Task is completed
     */
    void onTaskComplete(int code, String msg, String jsonData);
}

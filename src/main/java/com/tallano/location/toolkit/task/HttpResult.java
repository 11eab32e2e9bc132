/*
 * Plain holder for an HTTP status code, status message and response body.
 */
package com.tallano.location.toolkit.task;

public class HttpResult {
    public int code;
    public String message;
    public String jsonData;
}

/*
 * Sends one JSON HTTP request through HttpURLConnection and collects the status code, status
 * message and response body into an HttpResult. For POST, the request string becomes the body, and
 * writeGzip can gzip it onto the connection stream first. Errors are logged and swallowed, so
 * callers get a result object instead of an exception.
 */
package com.tallano.location.toolkit.task;

import android.util.Log;

import com.tallano.location.toolkit.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.zip.GZIPOutputStream;

public class HttpHelper {

    /**
     * timeout is in milliseconds and applies to connecting and to each read. httpMethod is
     * compared case-sensitively, so a body is sent only when it is exactly "POST".
     */
    public static HttpResult request(String urlString, String httpMethod, int timeout,
                                     String requestData, boolean isGzip) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        OutputStream os = null;
        // The code is set before any I/O so that a failure before the status line is read leaves
        // it in place. For example, an unreachable host returns 1009 with a null message and null
        // jsonData.
        HttpResult result = new HttpResult();
        // 网络IO异常时返回的默认结果码
        result.code = 1009;
        try {
            LogUtil.e("HTTP", "[请求]request:" + requestData);
            URL url = new URL(urlString);
            // 首先由URL对象获取HttpURLConnection对象
            conn = (HttpURLConnection) url.openConnection();
            if (httpMethod.equals("POST")) {
                // 设置可输出
                conn.setDoInput(true);
                conn.setDoOutput(true);
            }
            // 设置读取超时
            conn.setReadTimeout(timeout);
            // 设置连接网络超时
            conn.setConnectTimeout(timeout);
            // Post请求不能使用缓存
            conn.setUseCaches(false);
            // 设定请求的方法
            conn.setRequestMethod(httpMethod);
            LogUtil.e("HTTP", "isGzip:" + isGzip);
            // 设置Gzip压缩
            if (isGzip) {
                conn.setRequestProperty("Content-Encoding", "gzip");
            }
            // 设置一些通用的请求属性
            conn.setRequestProperty("Content-Type", "application/json");
            if (httpMethod.equals("POST")) {
                // 获取URLConnection对象的输出流
                os = conn.getOutputStream();
                // 发送POST请求参数
                byte[] requestByte = requestData.getBytes(Charset.defaultCharset());
                if (isGzip) {
                    writeGzip(requestByte, os);
                } else {
                    os.write(requestByte);
                    os.flush();
                }
            }
            // 如果未调用connect():则在第一次发出请求时隐式调用此方法
            int statusCode = conn.getResponseCode();
            String statusMessage = conn.getResponseMessage();
            // From here on, code and message hold the server's values even if reading the body
            // later fails.
            result.code = statusCode;
            result.message = statusMessage;
            LogUtil.e("HTTP", "[请求]statusCode:" + statusCode + " statusMessage:" + statusMessage);
            // 获得请求成功后的输入流
            inputStream = conn.getInputStream();
            // getInputStream throws for error statuses such as 404. In that case the catch block
            // runs, and the result comes back with code 404 and jsonData null.
            if (inputStream != null) {
                baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();
                // The body is decoded with the platform default charset.
                result.jsonData = baos.toString();
                LogUtil.e("HTTP", "[请求]result:" + result.jsonData);
            }
            // The finally block still runs before this value reaches the caller, disconnecting and
            // closing the streams.
            return result;
        } catch (Throwable e) {
            LogUtil.e("HTTP", Log.getStackTraceString(e));
        } finally {
            try {
                // 关闭连接
                if (conn != null) {
                    conn.disconnect();
                }
                if (os != null) {
                    os.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                LogUtil.e("HTTP", e.toString());
            }
        }
        return result;
    }


    /**
     * Copies data in 1 KB chunks through the GZIP stream. Closing that stream writes the gzip
     * trailer and also closes output, so the later close of os in request repeats it.
     */
    private static void writeGzip(byte[] data, OutputStream output) {
        try {
            ByteArrayInputStream fin = new ByteArrayInputStream(data);
            GZIPOutputStream gzout = new GZIPOutputStream(output);
            byte[] buf = new byte[1024];
            int num;
            while ((num = fin.read(buf)) != -1) {
                gzout.write(buf, 0, num);
            }
            gzout.flush();
            gzout.close();
            fin.close();
        } catch (Throwable e) {
        }
    }
}

package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class TraceUrlUtil {
    public static final String DEFAULT_TRACE_URL = "https://api.positioning.example/positioning/v1/locations";
    private static final String PREFS = "com.tallano.location.trace";

    /**
     * The given url, remembered for later callers that have none; else the remembered one; else
     * the default endpoint.
     */
    public static String getTraceUrl(Context context, String url) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(url)) {
            // A non-empty url overwrites the stored one, so the last non-empty url given wins.
            preferences.edit().putString("trace_url", url).commit();
            return url;
        }
        return preferences.getString("trace_url", DEFAULT_TRACE_URL);
    }

    /**
     * The report host set with setReportHost, "" when none.
     */
    public static String getReportUrls(Context context, String reportUrls) {
        // Null or empty gives "".
        return TextUtils.isEmpty(reportUrls) ? "" : reportUrls;
    }
}

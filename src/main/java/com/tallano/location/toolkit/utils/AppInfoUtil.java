/*
 * Reads identity values of the host app from its own package.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {
    private static final String APPKEY_META = "com.tallano.location.appkey";

    /**
     * The app's own key from its manifest meta-data, "" when absent.
     */
    public static String checkAppKey(Context context) {
        try {
            // Without GET_META_DATA the returned info carries no metaData bundle; a missing
            // package is caught below and also yields "".
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get(APPKEY_META) != null) {
                // String.valueOf is used because a manifest value may be stored as a number or
                // boolean rather than as a string.
                return String.valueOf(info.metaData.get(APPKEY_META));
            }
        } catch (Exception e) {
            LogUtil.e("WzException", e.toString());
        }
        return "";
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}

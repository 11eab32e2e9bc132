/*
 * Groups small Android device helpers: network and airplane-mode state, runtime permission checks,
 * range clamping, request URL building, and a device id. The device id prefers a caller-set custom
 * id, then ANDROID_ID, then a random id stored once per install. The custom id lives in the
 * volatile field customId and in the private preferences file DEVICE_PREFS, where setLastCustomId
 * also records the resulting device id and the write time for the getLast methods to read. The
 * permission and state checks catch exceptions and return a fixed default instead of failing.
 */
package com.tallano.location.toolkit.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.DeviceInfo2;
import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class DeviceUtils {


    /**
     * Orders networks by descending signal strength so the strongest comes first; for example lhs
     * 5 and rhs 3 gives -1, placing 5 before 3.
     */
    public static final Comparator<WifiNetwork> COMPARATOR = new Comparator<WifiNetwork>() {
        @Override
        public int compare(WifiNetwork lhs, WifiNetwork rhs) {
            if (lhs.getSignalStrength() > rhs.getSignalStrength()) return -1;
            else if (lhs.getSignalStrength() == rhs.getSignalStrength()) return 0;
            else return 1;
        }
    };


    @SuppressLint("MissingPermission")
    public static boolean isNetworkConnected(Context context) {
        // Reports true when context is null or any exception is thrown. It returns false only when
        // the manager or its active network is absent, or the network is not available.
        try {
            if (context != null) {
                ConnectivityManager connectivity = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
                return info != null && info.isAvailable();
            }
            return true;
        } catch (Exception ex) {//没有网络权限的时候默认有网络

            return true;
        }
    }


    public static boolean isAirPlaneModeOn(Context context) {
        int mode = 0;
        try {
            // The global airplane setting is read only from API 17 on, so older devices give
            // false. A missing setting or a null context is caught and also gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                mode = (Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON));
            }
        } catch (Throwable e) {
        }
        return (mode == 1);
    }


    /**
     * 判断是否拥有权限
     */
    @Deprecated
    public static boolean permissionCheck(Context context) {
        try {
            // Below API 23 the method returns true. From API 23 a single ungranted permission in
            // the list makes it false, and any throwable falls back to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        } catch (Throwable ignore) {
        }
        return true;
    }


    /**
     * 判断是否同意"定位权限"
     */
    public static boolean permissionLocationCheck(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both fine and coarse location must be granted, and either one missing gives
                // false. As in the other checks, API levels below 23 and thrown errors give true.
                return !(context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                );
            }
        } catch (Throwable ignore) {
        }
        return true;
    }


    /**
     * 判断是否同意" 获取手机状态"
     */

    public static boolean permissionPhoneStateCheck(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return !(context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED

                );
            }
        } catch (Throwable ignore) {
        }
        return true;
    }


    /**
     * 判断是否同意" 写入外部存储权限"
     */

    public static boolean permissionWriteSDCheck(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return !(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED

                );
            }
        } catch (Throwable ignore) {
        }
        return true;
    }


    /**
     * 判断是否同意" 获取WiFi状态"
     */
    public static boolean permissionWifiCheck(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Needs both the read and the change Wi-Fi state permissions.
                return !(context.checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                        != PackageManager.PERMISSION_GRANTED
                        || context.checkSelfPermission(Manifest.permission.CHANGE_WIFI_STATE)
                        != PackageManager.PERMISSION_GRANTED
                );
            }
        } catch (Throwable ignore) {
        }
        return true;

    }


    /**
     * @param baseUrl base url
     * @param config  LocationConfig config
     * @return update url
     */
    public static String getUrl(String baseUrl, LocationConfig config, DeviceInfo2 deviceInfo2) {
        // A null config leaves the URL untouched, and any other config gets the same fixed
        // field_mask whatever its flags say. The parameter starts with '&', so baseUrl must
        // already carry a query string.
        if (config == null) {
            return baseUrl;
        }
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("&field_mask=tags,location{address,position,nearbyPlaces,place}");
        return sb.toString();
    }

    private static String getNeedString(LocationConfig config) {

        // Keeps a fixed order: address, then position and nearbyPlaces together, then place. For
        // example isNeedPosition alone gives [position, nearbyPlaces], and no flags at all give an
        // empty string without calling JsonUtils.
        List<String> list = new ArrayList<String>();
        if (config.isNeedAddress) {
            list.add("address");
        }
        if (config.isNeedPosition) {
            list.add("position");
            list.add("nearbyPlaces");
        }
        if (config.isNeedScenario) {
                list.add("place");
        }
        if (list.size() == 0) return "";

        StringBuilder builder = new StringBuilder();
        JsonUtils.getJsonFromStringList(list, builder);
        return builder.toString();
    }

    public static int getValidValue(int value, int min, int max) {
        // Clamps to [min, max]: value 15 with range 0..10 gives 10, and -3 gives 0. The max test
        // runs first, so when min > max a value above max returns max.
        if (value > max) {
            return max;
        } else if (value < min) {
            return min;
        }
        return value;
    }


    /**
     * @param value 待计算数
     * @param min   计算最小值
     * @param max   最大值
     * @return 计算是否在规定范围内
     */
    public static boolean isValidValue(int value, int min, int max) {
        // Both bounds are inclusive.
        return (value <= max && value >= min);
    }


    private static final String DEVICE_PREFS = "com.tallano.location.device";
    /**
     * An empty string means no custom id, and setLastCustomId never stores null here. Because the
     * field is volatile, other threads see a new value at once.
     */
    private static volatile String customId = "";

    private static SharedPreferences devicePrefs(Context context) {
        return context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The custom id when one is set, else ANDROID_ID, else a random id kept for this install.
     */
    public static String getDeviceId(Context context) {
        if (!TextUtils.isEmpty(customId)) {
            return customId;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // Reached only when there is no custom id and no ANDROID_ID. The generated UUID is written
        // with commit, which is synchronous, so it is on disk before the method returns and later
        // calls read back the same id for this install.
        SharedPreferences preferences = devicePrefs(context);
        String installId = preferences.getString("install_id", "");
        if (TextUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            preferences.edit().putString("install_id", installId).commit();
        }
        return installId;
    }

    public static String getLastDeviceId(Context context) {
        // Returns an empty string when setLastCustomId has never run.
        return devicePrefs(context).getString("last_device_id", "");
    }

    public static String getCustomId() {
        return customId;
    }

    public static String getLastCustomId(Context context) {
        return devicePrefs(context).getString("last_custom_id", "");
    }

    /**
     * Makes id the custom id and records it, with the device id it gives, as the last ones.
     */
    public static void setLastCustomId(Context context, String id) {
        // customId is assigned before getDeviceId runs, so a non-empty id is stored as both
        // last_custom_id and last_device_id. A null or empty id clears the custom id, and the
        // stored device id then becomes ANDROID_ID or the install id.
        customId = id == null ? "" : id;
        devicePrefs(context).edit().putString("last_custom_id", customId)
                .putString("last_device_id", getDeviceId(context))
                .putLong("last_modify", System.currentTimeMillis()).commit();
    }

    /**
     * The custom id when its length is within the allowed range, else "".
     */
    public static String checkCustomDeviceId(Context context, String id) {
        // The length limits come from LocationConfig and are inclusive through isValidValue. A
        // null or out-of-range id gives an empty string, which getDeviceId treats as no custom id.
        if (id == null || !isValidValue(id.length(), LocationConfig.MIN_DEVICEID, LocationConfig.MAX_DEVICEID)) {
            return "";
        }
        return id;
    }

    public static long getLastModify(Context context) {
        // Returns 0 when setLastCustomId has never stored a time.
        return devicePrefs(context).getLong("last_modify", 0);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMac(Context context) {
        try {
            // Uses the application context for the Wi-Fi service. A missing manager, connection
            // info or address, or any exception, yields an empty string.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}

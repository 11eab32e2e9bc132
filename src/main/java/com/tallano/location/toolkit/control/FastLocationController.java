package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.tallano.location.toolkit.location.GpsLocationListener;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationRequest;
import com.tallano.location.toolkit.model.PlaceInfo;
import com.tallano.location.toolkit.task.HttpHelper;
import com.tallano.location.toolkit.task.HttpResult;
import com.tallano.location.toolkit.telephony.CellInfoUtils;
import com.tallano.location.toolkit.telephony.DefaultTelephonyStatusMonitor;
import com.tallano.location.toolkit.utils.AppInfoUtil;
import com.tallano.location.toolkit.utils.ConfigManager;
import com.tallano.location.toolkit.utils.DeviceUtils;
import com.tallano.location.toolkit.utils.LastLocationCache;
import com.tallano.location.toolkit.utils.LocationCache;
import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.utils.PrivacyUtil;
import com.tallano.location.toolkit.utils.ThreadUtil;
import com.tallano.location.toolkit.utils.TraceUrlUtil;
import com.tallano.location.toolkit.utils.TrackBuilder;
import com.tallano.location.toolkit.wifi.AndroidWifiManager;

/**
 * One immediate request from what the device already has, answered before the regular timer's
 * first request; a fresh cached fast location is delivered without asking.
 */
public class FastLocationController {
    /**
     * Created on the first call and reused afterwards; all fast locations run in order on that one
     * thread.
     */
    private Handler handler;

    public FastLocationController(Context context) {
        // The worker thread starts on the first fast location, so a client that never asks for
        // one runs no extra thread.
    }

    /**
     * The work runs on a looper thread of its own, as the telephony monitor listens on the
     * creating thread's looper.
     */
    public synchronized void startFastLocation(final Context context) {
        // Synchronized so that two first calls create only one thread.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("fast-location");
            thread.setUncaughtExceptionHandler(ThreadUtil.EXCEPTION_HANDLER);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without privacy consent nothing is asked, as in the regular requests.
                if (!PrivacyUtil.getIsAgree(context)) {
                    return;
                }
                // A cached fast location is delivered without a request; LocationCache decides
                // what it returns.
                PlaceInfo placeInfo = LocationCache.getLastFastWzlocation(context);
                if (placeInfo == null || placeInfo.location == null) {
                    // null when the request fails, and then nothing is delivered.
                    placeInfo = requestFastLocation(context);
                }
                if (placeInfo != null) {
                    deliver(placeInfo);
                }
            }
        });
    }

    private PlaceInfo requestFastLocation(Context context) {
        // Only the last known location is read here.
        GpsLocationListener gps = new GpsLocationListener(context, Looper.getMainLooper());
        LocationRequest request = new LocationRequest(gps.getLastKnownLocation(), new AndroidWifiManager(context).getWifiNetworks(),
                CellInfoUtils.getAllCellInfo(context, DefaultTelephonyStatusMonitor.getInstance(context)),
                ConfigManager.getInstance().getOption().wifiListMaxCount, "", false);
        LocationReport report = TrackBuilder.getFastLocationTrack(context, request, "7.2.0");
        String url = TraceUrlUtil.getTraceUrl(context, null) + "?access_key=" + AppInfoUtil.checkAppKey(context);
        url = DeviceUtils.getUrl(url, ConfigManager.getInstance().getOption(), null);
        HttpResult result = HttpHelper.request(url, "POST", 10000, report.toJsonString(), true);
        // A non-200 answer or an empty body gives null, and nothing is cached.
        if (result.code != 200 || TextUtils.isEmpty(result.jsonData)) {
            LogUtil.e("CONTROL_SERVICE", "[快速定位]失败:" + result.code);
            return null;
        }
        PlaceInfo placeInfo = LocationResultParser.parseLocation(result.jsonData, ConfigManager.getInstance().getOption(), report);
        // An answer without a point is neither cached nor delivered.
        if (placeInfo == null || placeInfo.location == null || placeInfo.location.position == null || placeInfo.location.position.point == null) {
            return null;
        }
        // Cached under the report's id, so a later call can deliver it without a request.
        LocationCache.cacheLastFastLocation(placeInfo.toJsonString(), report.id, context);
        return placeInfo;
    }

    /**
     * Results reach the client through the service, so this waits (10 s at most) for the service
     * to be ready, as the client waits for its binding, and delivers as soon as it is.
     */
    private void deliver(PlaceInfo placeInfo) {
        try {
            // An interrupt ends the call without delivering.
            LastLocationCache.getInstance().awaitMessageHandler(10000);
        } catch (InterruptedException e) {
            return;
        }
        LastLocationCache.getInstance().sendLocationToClient(placeInfo);
    }
}

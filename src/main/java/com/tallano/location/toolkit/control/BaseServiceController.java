/*
 * Produces one location fix per timer tick. process deduplicates the WifiController's latest scan
 * and gathers GNSS, passive, cell and Bluetooth observations into a LocationRequest for the
 * subclass's processScan. processScan can call requestPosition to POST a report and deliver the
 * parsed PlaceInfo to the client through LastLocationCache. start and stop switch the timer and
 * all sensor sources together, and the wifi controller's first scan after start calls onFirstScan,
 * which restarts the timer with no delay. A locate-once config stops everything after the first
 * tick that has any observation.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.toolkit.filter.FilterSettings;
import com.tallano.location.toolkit.filter.LocationFilter;
import com.tallano.location.toolkit.filter.NoiseParameters;
import com.tallano.location.toolkit.filter.Thresholds;
import com.tallano.location.toolkit.location.GpsLocationListener;
import com.tallano.location.toolkit.location.PassiveLocationListener;
import com.tallano.location.toolkit.detector.MockLocationChecker;
import com.tallano.location.toolkit.model.BluetoothObservation;
import com.tallano.location.toolkit.model.LngLatAlt;
import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.model.LocationRequest;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationResult;
import com.tallano.location.toolkit.model.PlaceInfo;
import com.tallano.location.toolkit.model.PositionFix;
import com.tallano.location.toolkit.telephony.CellInfoUtils;
import com.tallano.location.toolkit.telephony.DefaultTelephonyStatusMonitor;
import com.tallano.location.toolkit.telephony.TelephonyStatusMonitor;
import com.tallano.location.toolkit.task.HttpHelper;
import com.tallano.location.toolkit.task.HttpResult;
import com.tallano.location.toolkit.utils.CoordinateTransform;
import com.tallano.location.toolkit.utils.DeviceUtils;
import com.tallano.location.toolkit.utils.LastLocationCache;
import com.tallano.location.toolkit.utils.LocationCache;
import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.utils.PrivacyUtil;
import com.tallano.location.toolkit.utils.TraceUrlUtil;
import com.tallano.location.toolkit.utils.TrackBuilder;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public abstract class BaseServiceController extends BaseController implements Controller, WifiController.FirstScanCallback
{
    protected Context context;
    // Provides a mechanism to obtain GNSS location
    protected GpsLocationListener locationListener;
    protected PassiveLocationListener passiveListener;
    protected WifiController wifiController;
    protected BlueToothController blueToothController;
    /**
     * collectObservations resets these four flags and sets them again on each call, so each one
     * tells whether that source had data in the latest tick.
     */
    protected boolean hasWifiResults = false;
    protected boolean hasLocation = false;
    protected boolean hasCellResults = false;
    protected boolean hasSmoothedBluetooth = false;
    protected TelephonyStatusMonitor telephonyMonitor;
    protected volatile boolean paused = false;

    protected int locateInterval = 0;
    /**
     * onFirstScan sets this and stop clears it, so the immediate reschedule happens at most once
     * per start.
     */
    protected volatile boolean firstScanDone = false;
    /**
     * This list is reused between ticks and attached to each LocationRequest; it holds the
     * Bluetooth observations younger than 3000 ms.
     */
    private List<BluetoothObservation> bluetoothObservations = new ArrayList<>();

    //cascade filter
    private LocationFilter cascadeFilter;
    private Thresholds positionLimits;
    private Thresholds speedLimits;
    private NoiseParameters positionNoise;
    private NoiseParameters speedNoise;
    private FilterSettings filterSettings;


    public BaseServiceController(Context context, Looper looper)
    {
        this.context = context;
        // The wifi controller takes this object as its first-scan callback and is started here
        // with a 500 ms tick, so it runs before this controller's own start. Its requestScan still
        // throttles actual scans to its scan interval.
        wifiController = new WifiController();
        wifiController.init(context, this);
        locationListener = new GpsLocationListener(context.getApplicationContext(), looper);
        telephonyMonitor = DefaultTelephonyStatusMonitor.getInstance(context.getApplicationContext());
        locateConfig = new LocationConfig();
        locateConfig.interval = 5000;

        ScreenStateReceiver.getInstance().register(context, locateConfig);
        blueToothController = new BlueToothController(context, locateConfig);
        blueToothController.init(clientConfig);

        wifiController.start(500, 0, locateConfig);
        // Initialize the cascade filter.
        positionLimits = new Thresholds(500.0, 35.0, 8.0);
        speedLimits = new Thresholds(50.0, 35.0, 4.0);
        positionNoise = new NoiseParameters(2.0, 5.0, 600.0);
        speedNoise = new NoiseParameters(0.1, 5.0, 600.0);
        filterSettings = new FilterSettings(positionLimits, speedLimits, positionNoise, speedNoise, 0.3, 5.0);

        cascadeFilter = new LocationFilter(filterSettings, 500.0, 8);
        cascadeFilter.setCascadeFilterParams(500.0, 8, 0.3, 5.0);
    }

    @Override
    public void start(int interval, int initDelay, LocationConfig locationConfig)
    {
        // A running controller ignores new arguments, so stop must come first to change the
        // interval or config.
        if (isRunning()) return;
        try {
            this.locateInterval = interval;
            this.locateConfig = locationConfig;
            LogUtil.e("CONTROL_SERVICE", "[定位]开始业务处理计时器");
            // The first tick waits 5000 ms unless a wifi scan completes sooner and onFirstScan
            // restarts the timer with no delay. The listeners below start even if the screen was
            // off and no timer was created.
            super.start(locateInterval, 5000, locationConfig);

            locationListener.startListening();
            telephonyMonitor.startListen();
            // The wifi controller is already running from the constructor, so its start only swaps
            // in this config and rearms its first-scan flag; that is what lets onFirstScan fire
            // for this start.
            wifiController.start(500, 0, locationConfig);
            blueToothController.start(500, 0, locationConfig);

            resetFilterIfAccurate();
        } catch (Exception e) {
            LogUtil.e("WzException", Log.getStackTraceString(e));
        }
    }

    @Override
    public void stop() {

        if (!isRunning()) return;

        try {
            // The timer stops before the sensors, so no new tick starts while the listeners are
            // being shut down.
            super.stop();

            LogUtil.e("CONTROL_SERVICE", "[定位]停止业务处理计时器");

            if (locationListener != null) {
                locationListener.stopListening();
            }
            if (wifiController != null) {
                wifiController.stop();
            }
            if (telephonyMonitor != null) {
                telephonyMonitor.stop();
            }
            if (blueToothController != null) {
                blueToothController.stop();
            }
            if (passiveListener != null) {
                passiveListener.stopListening();
            }

            if (cascadeFilter != null) {
                cascadeFilter.Reset();
            }
            firstScanDone = false;
        } catch (Exception e) {
            LogUtil.e("WzException", Log.getStackTraceString(e));
        }

    }

    @Override
    public void onDestroy()
    {
        // Wifi and Bluetooth are destroyed first. The stop call that follows does more only while
        // the controller is still running, and the screen receiver is unregistered last.
        if (wifiController != null) wifiController.onDestroy();
        if (blueToothController != null) blueToothController.onDestroy();
        if (telephonyMonitor != null) telephonyMonitor.stop();
        this.stop();

        ScreenStateReceiver.getInstance().unregister(context);
    }

    @Override
    public void process()
    {
        if (!isRunning()) return;

        try {
            // getLastWifiNetworks returns the controller's own cached vector and dedupWifi edits
            // it in place, so duplicates leave that cache too. Null means no fresh scan.
            Vector<WifiNetwork> wifiNetworks = dedupWifi(wifiController.getLastWifiNetworks());

            LocationRequest locationRequest = collectObservations(wifiNetworks);
            if (locationRequest == null) return;
            // Error 1005 goes to the client only when all four sources are empty. A GNSS fix
            // counts only if collectObservations kept it, which needs an accuracy under 50.
            if ((locationRequest.wifiObservations == null || locationRequest.wifiObservations.size() == 0)
                    && (locationRequest.cellObservations == null || locationRequest.cellObservations.size() == 0)
                    && (locationRequest.gnss == null || locationRequest.gnss.lngLat == null)
                    && (locationRequest.blueToothObservations == null || locationRequest.blueToothObservations.size() == 0)) {
                LastLocationCache.getInstance().sendErrorToClient(1005);
                return;
            }
            // Without privacy consent no scan is processed, but the locate-once stop below still
            // runs.
            if(PrivacyUtil.getIsAgree(this.context)){

                processScan(wifiNetworks, locationRequest);
            }

            stopIfLocateOnce();
        } catch (Exception e) {
            LogUtil.e("WzException", Log.getStackTraceString(e));
        }

    }

    protected abstract void processScan(Vector<WifiNetwork> wifiNetworks, LocationRequest locationRequest);

    private void stopIfLocateOnce() {
        if (locateConfig != null && locateConfig.isLocateOnce) {
            this.stop();
        }
    }

    private Vector<WifiNetwork> dedupWifi(Vector<WifiNetwork> wifiNetworks) {
        if (wifiNetworks == null) return null;
        removeDuplicateMacs(wifiNetworks);
        return wifiNetworks;
    }

    /**
     * removes duplicate entries from the wifi networks result
     *
     * @param results The results from the wifi scan
     */
    private void removeDuplicateMacs(Vector<WifiNetwork> results) {
        // Keeps the first network seen for each MAC in vector order and removes later ones, so [A,
        // B, A] becomes [A, B]. A null MAC is kept once, like any other value.
        Set<String> macAdds = new HashSet<>();
        Iterator<WifiNetwork> it = results.iterator();
        while (it.hasNext()) {
            WifiNetwork wifi = it.next();
            if (!macAdds.add(wifi.getMACAddress())) {
                it.remove();
            }
        }
    }

    protected void requestPosition(LocationRequest locationRequest) {
        // TrackBuilder builds the report with the given version string, and its id is reused below
        // as the cache id.
        LocationReport report = TrackBuilder.getLocationTrack(clientConfig, locationRequest, "7.2.0");
        // Service modes 0 and 2 use the configured trace URL; any other mode uses the fixed
        // scenario endpoint unless a trace URL is set.
        String url = "";
        if (locateConfig.serviceMode == 0 || locateConfig.serviceMode == 2) {
            url = TraceUrlUtil.getTraceUrl(context, locateConfig.traceUrl);
        } else {
            url = TextUtils.isEmpty(locateConfig.traceUrl) ? "https://api.positioning.example/positioning/scenario/v1/scenarios" : locateConfig.traceUrl;
        }

        // The API key goes in as a query parameter, and the result then goes through
        // DeviceUtils.getUrl with the config and device info.
        String apiUrl = url + "?access_key=" + clientConfig.apiKey;
        apiUrl = DeviceUtils.getUrl(apiUrl, locateConfig, clientConfig);

        // The request is sent before connectivity is checked. When offline, the last GNSS fix is
        // delivered under code 2001 whatever the HTTP result was.
        HttpResult httpResult = HttpHelper.request(apiUrl, "POST", 10000, report.toJsonString(), true);

        if(!DeviceUtils.isNetworkConnected(context)){
            sendGnssFallback(2001, String.valueOf(UUID.randomUUID()));
            return;
        }
        // Only a 200 with a non-empty body is parsed. Any other code goes to the client as the
        // error, and a parse result lacking a point sends 404.
        if (httpResult.code == 200 && !TextUtils.isEmpty(httpResult.jsonData)) {
            PlaceInfo positionResult = LocationResultParser.parseLocation(httpResult.jsonData, locateConfig, report);
            if (positionResult == null || positionResult.location == null || positionResult.location.position == null || positionResult.location.position.point == null) {
                LastLocationCache.getInstance().sendErrorToClient(404);
            } else {
                handleResult(positionResult);
                // The report id is stored with the cached fix only when isNeedLocationid is set;
                // otherwise an empty string is stored.
                LocationCache.cacheLastWzlocation(positionResult.toJsonString(), locateConfig.isNeedLocationid ? report.id : "", context, "com.tallano.location.appkey");
                LastLocationCache.getInstance().sendLocationToClient(positionResult);

                reportToServer();
            }
        } else {
            LastLocationCache.getInstance().sendErrorToClient(httpResult.code);
        }

    }

    protected abstract boolean handleResult(PlaceInfo placeInfo);

    private LocationRequest collectObservations(Vector<WifiNetwork> results)
    {
        // The flags start false on every call, so they describe only this collection.
        hasWifiResults = false;
        hasLocation = false;
        hasCellResults = false;
        hasSmoothedBluetooth = false;
        boolean isMockingLocation = false;
        // A mocked fix is still used, but the client gets error 1006 and the request carries the
        // mock flag.
        if (locationListener != null && locationListener.getLastKnownLocation() != null) {
            hasLocation = true;
            isMockingLocation = MockLocationChecker.getIsMocking(locationListener.getLastKnownLocation(), context);
            if (MockLocationChecker.getIsMocking(locationListener.getLastKnownLocation(), context)) {
                LastLocationCache.getInstance().sendErrorToClient(1006);
            }
        }
        if (results != null && results.size() > 0) {
            hasWifiResults = true;
        }
        List cellInfos = CellInfoUtils.getAllCellInfo(context, telephonyMonitor);
        if (cellInfos != null && cellInfos.size() > 0) {
            hasCellResults = true;
        }

        String connectingWifiMacAddress = "";
        if (wifiController != null) {
            connectingWifiMacAddress = wifiController.getConnectingWifiMacAddress(results);
        }
        // GNSS is included only when its accuracy is below 50 metres: 30 is sent, while 80 becomes
        // null even though hasLocation is true. The wifi and cell lists are passed only when
        // non-empty.
        final LocationRequest locationRequest = new LocationRequest(locationListener == null || locationListener.getLastKnownLocation() == null ? null : locationListener.getLastKnownLocation().getAccuracy() < 50?locationListener.getLastKnownLocation():null, hasWifiResults? results:null, hasCellResults?cellInfos:null, locateConfig.wifiListMaxCount, connectingWifiMacAddress, isMockingLocation);
        if (passiveListener != null) {
            // The passive fix goes in as raw latitude, longitude and altitude with source passive,
            // with no coordinate transform.
            Location passiveLocation = passiveListener.getPassiveLastLocation();
            if (passiveLocation != null) {
                locationRequest.passive = new PositionFix();
                locationRequest.passive.point = new LngLatAlt();
                locationRequest.passive.point.latitude = passiveLocation.getLatitude();
                locationRequest.passive.point.longitude = passiveLocation.getLongitude();
                locationRequest.passive.point.altitude = passiveLocation.getAltitude();
                locationRequest.passive.source = "passive";
            }
        }

        if (blueToothController != null) {
            Map<String, BluetoothObservation> smoothMap = blueToothController.getSmoothMap();
            if (smoothMap != null && smoothMap.size() > 0) {
                hasSmoothedBluetooth = true;
                Iterator<BluetoothObservation> mapIterator = smoothMap.values().iterator();
                bluetoothObservations.clear();
                while (mapIterator.hasNext()) {
                    BluetoothObservation observation = mapIterator.next();
                    // Entries 3000 ms or older are removed from the controller's map itself
                    // through its values view. At time 10000, a stamp of 6500 (age 3500) is
                    // dropped and one of 8000 (age 2000) is kept.
                    if (System.currentTimeMillis() - observation.timeStamp >= 3000) {
                        mapIterator.remove();
                    } else {
                        bluetoothObservations.add(observation);
                    }
                }
            }
        }
        locationRequest.blueToothObservations = bluetoothObservations;

        LogUtil.e("CONTROL_SERVICE", "[定位]信息收集 gps:"
                + (locationListener.getLastKnownLocation() == null ? "null" : locationListener.getLastKnownLocation().getLatitude() + "," + locationListener.getLastKnownLocation().getLongitude())
                + " wifi:" + (results == null ? "null" : results.size())
                + " cell:" + (cellInfos == null ? "null" : cellInfos.size())
                + " 蓝牙: " + (locationRequest.blueToothObservations == null ? "null" : locationRequest.blueToothObservations.size()));

        return locationRequest;
    }


    @Override
    public void onFirstScan() {
        // A scan that finishes before start() does not count; the first one after it reschedules.
        if (firstScanDone || !isRunning()) return;
        LogUtil.e("CONTROL_SERVICE", "第一次扫描完成");
        firstScanDone = true;
        // Only a locateInterval accepted by DeviceUtils.isValidValue triggers the restart. The
        // superclass stop and start are used so the sensors started by this class keep running,
        // and the zero delay makes the next tick run at once.
        if (DeviceUtils.isValidValue(locateInterval, LocationConfig.MIN_SCAN_INTERVAL, LocationConfig.MAX_SCAN_INTERVAL)) {
            super.stop();
            super.start(locateInterval, 0, locateConfig);
        }
    }

    /**
     * Builds a client fix from the last GNSS location, or sends errorCode when there is no
     * listener or no location. This path does not report to the server.
     */
    private void sendGnssFallback(int errorCode, String id) {
        if (locationListener == null) {
            LastLocationCache.getInstance().sendErrorToClient(errorCode);
            return;
        }
        Location location = locationListener.getLastKnownLocation();
        if (location == null) {
            LastLocationCache.getInstance().sendErrorToClient(errorCode);
            return;
        }
        PlaceInfo result = new PlaceInfo(null, id);
        result.location = new LocationResult();
        result.location.position = new PositionFix();
        result.location.position.source = "gnss";
        result.location.position.point = new LngLatAlt();
        result.source = "gnss";
        // Index 0 holds longitude and index 1 latitude. floatValue keeps about 7 significant
        // digits, so near 116 degrees the step is about 7.6e-6 degrees.
        Double[] newCoordinates = CoordinateTransform.wgs84ToGcj02(location.getLongitude(), location.getLatitude());
        result.location.position.point.longitude = newCoordinates[0].floatValue();
        result.location.position.point.latitude = newCoordinates[1].floatValue();
        result.location.position.timestamp = location.getTime();
        result.location.position.velocity = location.getSpeed();
        result.location.position.accuracy = location.getAccuracy();
        result.location.position.spatialReference = "gcj02";
        LastLocationCache.getInstance().sendLocationToClient(result);
        LocationCache.cacheLastWzlocation(result.toJsonString(), locateConfig.isNeedLocationid ? id : "", context, "com.tallano.location.appkey");
    }

    private void reportToServer() {
        String url = TraceUrlUtil.getReportUrls(context, locateConfig.reportUrls);
        if (!TextUtils.isEmpty(url)) {
            LastLocationCache.getInstance().sendLocationToServer(clientConfig, url);
        }
    }

    /**
     * Resets the cascade filter when the last delivered fix came from wifi and the current GNSS
     * fix has accuracy under 50. If any part of the cached fix is missing, nothing is reset.
     */
    private void resetFilterIfAccurate() {
        PlaceInfo placeInfo = LastLocationCache.getInstance().getLastLocation();
        if (placeInfo == null) return;
        if (placeInfo.location == null) return;
        if (placeInfo.location.position == null) return;
        Location gps = null;
        if (locationListener != null) {
            gps = locationListener.getLastKnownLocation();
        }
        if ((placeInfo.location.position.source.equals("wifi")) && gps != null && gps.getAccuracy() < 50) {
            LogUtil.e("CONTROL_SERVICE", "m_filter reset .....");
            cascadeFilter.Reset();
        }
    }

}

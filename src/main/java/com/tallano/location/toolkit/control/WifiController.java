/*
 * Requests wifi scans from its timer tick, throttled by scanIntervalMs, and caches the latest
 * results with their arrival time. getLastWifiNetworks hides results that have gone stale. Each
 * start rearms firstScanPending, so the next completed scan calls the FirstScanCallback once. In
 * serviceMode 1, scans after the first are requested only while the battery-saving manager reports
 * active.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Build;

import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.wifi.AndroidWifiManager;
import com.tallano.location.toolkit.wifi.WifiManager;
import com.tallano.location.toolkit.wifi.WifiNetwork;
import com.tallano.location.toolkit.wifi.WifiScanListener;

import java.util.Vector;

public class WifiController extends BaseController implements Controller, WifiScanListener
{
    private WifiManager wifiManager;
    private FirstScanCallback firstScanCallback;
    /**
     * This flag is true from each start until a scan completes, whether or not that scan returned
     * results.
     */
    private boolean firstScanPending = true;
    private volatile Vector<WifiNetwork> lastWifiNetworks;
    /**
     * This stays zero until the first non-null result, and while it is zero getLastWifiNetworks
     * never expires anything.
     */
    private volatile long lastScanResultTime = 0L;
    private volatile long lastScanRequestTime = 0L;
    private BatterySavingManager batterySavingManager;
    /**
     * This is zero until start sets the platform default, and start overwrites any value set by
     * adjustInterval.
     */
    private volatile int scanIntervalMs = 0;
    private Context context;


    /**
     * BaseServiceController implements this; onWifiScanComplete calls it.
     */
    public interface FirstScanCallback {
        public void onFirstScan();
    }

    public void init(Context context, FirstScanCallback callback) {
        this.firstScanCallback = callback;
        this.context = context;
        batterySavingManager = RotationSensorController.getInstance();
        batterySavingManager.init(context);
        if (wifiManager == null) {
            wifiManager = new AndroidWifiManager(context);
        }
    }
    @Override
    public void beforeProcess(){

    }


    synchronized void adjustInterval(int interval){
        try {
            // -1 and 0 leave the interval unchanged. On Android P and later it is raised to at
            // least 40000, so 15000 becomes 40000 there but stays 15000 on older versions.
            if (interval == -1 || interval == 0) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (interval < 40000) {
                    interval = 40000;
                }
            }
            LogUtil.e("CONTROL_SERVICE", "[wifi]adjustInterval调整wifi扫描间隔：" + interval);
            scanIntervalMs = interval;
        } catch (Exception e) {
            LogUtil.e("WzException", e.toString());
        }
    }
    /**
     * Starts the service
     */
    @Override
    public void start(int interval, int initDelay, LocationConfig locationConfig) {
        // Both fields are set before the running check, so start on a running controller rearms
        // the first-scan callback and swaps the config without restarting anything.
        firstScanPending = true;
        try {
            this.locateConfig = locationConfig;
            if (isRunning()) return;
            super.start(interval, initDelay, locationConfig);

            wifiManager.register();
            wifiManager.setWifiChangeListener(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                scanIntervalMs = 40000;
            } else {
                scanIntervalMs = 10000;
            }
            LogUtil.e("CONTROL_SERVICE", "[wifi]开始Wi-Fi扫描计时器，当前扫描间隔：" + scanIntervalMs);
            this.started = true;
        } catch (Exception e) {
            LogUtil.e("WzException", e.toString());
        }

    }

    @Override
    public void stop() {
        try {
            if (!isRunning()) return;
            super.stop();
            wifiManager.deregister();
            LogUtil.e("CONTROL_SERVICE", "[wifi]停止Wi-Fi扫描计时器");
        } catch (Exception e) {
            LogUtil.e("WzException", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        try {
            stop();
            if (wifiManager != null) {
                // The scan cancel and deregister run even when stop found nothing to stop.
                wifiManager.cancelWifiScan();
                wifiManager.deregister();
            }
        } catch(Exception e){
            LogUtil.e("WzException", e.toString());
        }

    }

    @Override
    public void process() {
        if (!isRunning()) return;
        requestScan();
    }


    /**
     * Gets last wifi scan results.
     *
     * @return wifi scan results
     */
    public Vector<WifiNetwork> getLastWifiNetworks() {
        // Results expire after 1.4 scan intervals or after 60000 ms, whichever limit is lower.
        // With a 40000 interval the limit is 56000, so a result 50000 ms old is returned and one
        // 57000 ms old gives null.
        if ((lastScanResultTime > 0 && scanIntervalMs > 0 && System.currentTimeMillis() - lastScanResultTime > scanIntervalMs * 1.4) || (lastScanResultTime > 0 && System.currentTimeMillis() - lastScanResultTime > 60000L)) {
            LogUtil.e("TAG_WIFISCAN", "[wifi]结果超时 返回null");
            return null;
        }
        LogUtil.e("TAG_WIFISCAN", "[wifi]结果未超时");
        return lastWifiNetworks;
    }

    /**
     * onWifiScanComplete is an overriden method of WifiScanListener
     *
     * @param results A list of wifi networks that was returned in the most
     *                recent WIFI Scan
     */
    @Override
    public void onWifiScanComplete(Vector<WifiNetwork> results) {
        // A null result keeps the previous list and time but still counts as the first scan.
        if (results != null) {
            LogUtil.e("TAG_WIFISCAN", "[wifi]扫描结果:" + results.size());
            lastWifiNetworks = results;
            lastScanResultTime = System.currentTimeMillis();
        }
        if (firstScanPending && firstScanCallback != null) {
            firstScanCallback.onFirstScan();
        }
        firstScanPending = false;
    }

    private boolean isLastRequestTooRecent() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastScanRequestTime;
        long intervalLimit = scanIntervalMs;
        // With a 10000 interval, a tick 500 ms after the last request is too recent and one 10000
        // ms after is not. The initial time of 0, or a clock that went backwards, gives no
        // throttling.
        if(diff > 0 && diff < intervalLimit) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * private method to request for a Wifi Scan. There may be a timeout set
     * from the client to restrict how frequently wifi scans should be made.
     */
    private void requestScan() {
        if(isLastRequestTooRecent()) {
            return;
        }
        try {
            // In serviceMode 1 a scan is requested only for the first scan after a start or while
            // the battery-saving manager is active. Other modes scan on every tick that passes the
            // throttle.
            if (locateConfig.serviceMode == 1) {
                if (firstScanPending) {
                    wifiManager.setWifiChangeListener(this);
                    boolean res = wifiManager.requestWifiScan();
                    LogUtil.e("TAG_WIFISCAN", "[wifi]初始状态 开始扫描Wi-Fi 扫描：" + res);
                } else if (wifiManager != null && batterySavingManager.isActive()) {
                    wifiManager.setWifiChangeListener(this);
                    boolean res = wifiManager.requestWifiScan();
                    LogUtil.e("TAG_WIFISCAN", "[wifi]活跃状态 开始扫描Wi-Fi 扫描：" + res);
                }
            } else {
                boolean res = wifiManager.requestWifiScan();
                LogUtil.e("TAG_WIFISCAN", "[wifi]活跃状态 开始扫描Wi-Fi 扫描：" + res);
            }
            // The request time is updated even when mode 1 skipped the scan, so the next activity
            // check also waits a full scan interval.
            lastScanRequestTime = System.currentTimeMillis();
        }catch(Exception e){
            LogUtil.e("WzException", e.toString());
        }

    }

    public String getConnectingWifiMacAddress(Vector<WifiNetwork> results){
        return wifiManager.getConnectingWifiMacAddress(results);
    }

    /**
     * Refreshes the result time without new results, giving the cached list another full expiry
     * window.
     */
    public void extendTimeOut() {
        lastScanResultTime = System.currentTimeMillis();
    }




}

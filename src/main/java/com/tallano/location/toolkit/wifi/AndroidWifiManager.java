/*
 * Adapts the Android Wi-Fi service to the toolkit's WifiManager interface and receives
 * scan-complete broadcasts. The usual order is register, setWifiChangeListener, then
 * requestWifiScan; when the system broadcasts results, onReceive clears isScanning, stamps
 * lastScanTimestamp, parses the scan into WifiNetworkInfo entries and passes them to the listener.
 * Parsing skips ad-hoc networks and turns the capability string into authentication and cipher
 * key-value pairs. When Build.PRODUCT names an SDK image, a fixed fake network list and an
 * always-enabled state are returned instead. System calls are wrapped so failures give false, null
 * or UNKNOWN rather than exceptions.
 */
package com.tallano.location.toolkit.wifi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;
import java.util.Vector;

public class AndroidWifiManager extends BroadcastReceiver implements WifiManager {
    private Context context = null;
    private android.net.wifi.WifiManager wifiManager;
    private WifiScanListener scanListener = null;
    private long lastScanTimestamp = 0;
    private long lastRequestTimestamp = 0;
    private boolean isEmulator = false;
    private boolean isScanning = false;

    public AndroidWifiManager(Context context) {
        try {
            // Emulator detection only compares Build.PRODUCT with the two SDK product names; when
            // it matches, the Wi-Fi service is still looked up but reads return fake data.
            if ("google_sdk".equals(Build.PRODUCT) || "sdk".equals(Build.PRODUCT)){
                isEmulator = true;
            }
            this.context = context;
            // Any exception here leaves wifiManager null, and every method that uses it checks for
            // null first.
            wifiManager = (android.net.wifi.WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {//security exception
        }
    }

    @Override
    public void register() {
        context.registerReceiver(this,new IntentFilter(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    @SuppressLint("MissingPermission")
    public boolean requestWifiScan() {
        if (wifiManager != null) {
            try {
                // isScanning and the request time are set before startScan, so they change even
                // when startScan returns false.
                isScanning = true;
                lastRequestTimestamp = System.currentTimeMillis();
                return wifiManager.startScan();
            } catch (Exception e){
                return false;
            }
        }
        else{
            return false;
        }
    }

    public void cancelWifiScan(){
        isScanning = false;
    }

    @Override
    public void setWifiChangeListener(WifiScanListener listener) {
        this.scanListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            return;
        }

        String action = intent.getAction();
        if(android.net.wifi.WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            Vector<WifiNetwork> retVal = null;
            // lastScanTimestamp is set before parsing because parseScanResults stamps each network
            // with it, so every entry from this scan gets the receive time.
            isScanning = false;
            lastScanTimestamp = System.currentTimeMillis();
            retVal = getWifiNetworks();

            // The listener is called only when the Wi-Fi service exists; retVal may still be null
            // if reading the results threw.
            if(scanListener != null && wifiManager != null) {
                scanListener.onWifiScanComplete(retVal);
            }
        }
    }

    /**
     * Null or empty input yields an empty vector, never null. For "[WPA2-PSK-CCMP][ESS]" the entry
     * gets authentication WPA2_PSK and cipher CCMP; an empty string gives authentication OPEN.
     */
    private Vector<WifiNetwork> parseScanResults(List<ScanResult> scanResults) {
        Vector<WifiNetwork> netList = new Vector<WifiNetwork>();
        if(scanResults == null || scanResults.isEmpty())
        {
            return netList;
        }
        for(ScanResult result : scanResults) {
            String capabilities = result.capabilities;
            if (capabilities.contains("[IBSS]")) {
                // ad-hoc networks are skipped
            } else {
                // The timestamp argument 0 is overwritten below with lastScanTimestamp.
                WifiNetworkInfo network = new WifiNetworkInfo(result.BSSID, result.level, 0, result.SSID, result.frequency);
                Vector<Pair> ent = new Vector<Pair>();
                if (capabilities.length() == 0) {
                    addCapability(ent, "authentication", "OPEN");
                    network.setCapabilities(ent);
                } else {
                    // Checks are independent, so one network can get several authentication and
                    // cipher pairs; "WPA-PSK" does not match inside "WPA2-PSK" because of the
                    // digit.
                    if (capabilities.contains("WEP")) {
                        addCapability(ent, "authentication", "WEP");
                    }
                    if (capabilities.contains("WPA-EAP")) {
                        addCapability(ent, "authentication", "WPA_ENTERPRISE");
                    }
                    if (capabilities.contains("WPA2-EAP")) {
                        addCapability(ent, "authentication", "WPA2_ENTERPRISE");
                    }
                    if (capabilities.contains("WPA-PSK")) {
                        addCapability(ent, "authentication", "WPA_PSK");
                    }
                    if (capabilities.contains("WPA2-PSK")) {
                        addCapability(ent, "authentication", "WPA2_PSK");
                    }
                    if (capabilities.contains("CCMP")) {
                        addCapability(ent, "cipher", "CCMP");
                    }
                    if (capabilities.contains("TKIP")) {
                        addCapability(ent, "cipher", "TKIP");
                    }
                }
                network.setCapabilities(ent);
                network.setTimestamp(lastScanTimestamp);
                netList.add(network);
            }
        }
        return netList;
    }

    private void addCapability(Vector<Pair> capabilities, String key, String value) {
        if(capabilities == null) {
            return;
        }
        capabilities.addElement(new KeyValuePair(key,value));
    }

    /**
     * Returns the time of the last scan request, not of the last received results;
     * getLastScannedTime gives the latter.
     */
    public long getWifiScanTimestamp() {
        return lastRequestTimestamp;
    }

    @SuppressLint("MissingPermission")
    public Vector<WifiNetwork> getWifiNetworks() {
        if(isEmulator){
            return getFakeWifiNetworks();
        }
        if (wifiManager != null) {
            try {
                return parseScanResults(wifiManager.getScanResults());
            } catch (Exception e){
                return null;
            }
        }
        else{
            return null;
        }
    }

    public boolean isWifiOn() {
        if(isEmulator){
            return true;
        }
        if (wifiManager != null) {
            try {
                return wifiManager.isWifiEnabled();
            } catch (Exception e){
                return false;
            }
        }
        else{
            return false;
        }
    }

    @Override
    public boolean isWifiScanning() {
        return this.isScanning;
    }

    @Override
    public long getLastScannedTime() {
        // On an emulator the scan time is reset to now on every call, so isScanResultValid is
        // always true there.
        if(isEmulator){
            lastScanTimestamp = System.currentTimeMillis();
        }
        return lastScanTimestamp;
    }

    @SuppressLint("MissingPermission")
    public WifiState getWifiState() {
        if(isEmulator){
            return WifiState.ENABLED;
        }
        WifiState state = WifiState.UNKNOWN;
        if (wifiManager != null) {
            try {
                // Maps the platform integer states to WifiState; an unmatched value or an
                // exception leaves UNKNOWN.
                switch(wifiManager.getWifiState()) {
                    case android.net.wifi.WifiManager.WIFI_STATE_DISABLED:
                        state = WifiState.DISABLED;
                        break;

                    case android.net.wifi.WifiManager.WIFI_STATE_DISABLING:
                        state = WifiState.DISABLING;
                        break;

                    case android.net.wifi.WifiManager.WIFI_STATE_ENABLED:
                        state = WifiState.ENABLED;
                        break;

                    case android.net.wifi.WifiManager.WIFI_STATE_ENABLING:
                        state = WifiState.ENABLING;
                        break;

                    default:
                        state = WifiState.UNKNOWN;
                }
            } catch (Exception e){
            }
        }
        return state;
    }

    @SuppressLint("MissingPermission")
    public boolean enableWifi(boolean turnOn) {
        if (wifiManager != null) {
            try {
                return wifiManager.setWifiEnabled(turnOn);
            } catch (Exception e){
                return false;
            }

        }
        else{
            return false;
        }
    }

    /**
     * Returns seven fixed entries built with timestamp 0 and no capabilities.
     */
    private Vector<WifiNetwork> getFakeWifiNetworks() {
        Vector<WifiNetwork> vector = new Vector<>();
        vector.add(new WifiNetworkInfo("00:13:5f:55:95:21",-61,0,"fake wifi 1",-1111));
        vector.add(new WifiNetworkInfo("00:13:5f:55:95:20",-62,0,"fake wifi 2",-2222));
        vector.add(new WifiNetworkInfo("00:13:5f:55:95:21",-63,0,"fake wifi 3",-3333));
        vector.add(new WifiNetworkInfo("00:21:55:ac:6b:61",-64,0,"fake wifi 4",-4444));
        vector.add(new WifiNetworkInfo("00:21:55:ac:6b:60",-65,0,"fake wifi 5",-5555));
        vector.add(new WifiNetworkInfo("00:13:5f:55:9c:d0",-62,0,"fake wifi 6",-2222));
        vector.add(new WifiNetworkInfo("00:11:50:2f:3b:68",-62,0,"fake wifi 7",-2222));

        return vector;
    }

    @Override
    @SuppressLint("MissingPermission")
    public Vector getWifiScanList() {
        if(isEmulator){
            return getFakeWifiNetworks();
        }
        if (wifiManager != null) {
            try {
                return parseScanResults(wifiManager.getScanResults());
            } catch (Exception e){
                return null;
            }
        }
        else{
            return null;
        }
    }

    @Override
    public void deregister() {
        if(context != null) {
            // Exceptions from unregisterReceiver, such as for a receiver never registered, are
            // ignored.
            try{context.unregisterReceiver(this);}catch (Exception e){}
        }
    }

    @Override
    public boolean isScanResultValid(long staleValidTime) {
        long diff = System.currentTimeMillis() - staleValidTime;
        return (getLastScannedTime()>=(diff));
    }

    @Override
    @SuppressLint("MissingPermission")
    public String getConnectingWifiMacAddress(Vector<WifiNetwork> wifiNetworkList) {
        String connectingWifiMacAddress = "";
        WifiInfo info = null;

        if (wifiManager != null) {
            try {
                info =  wifiManager.getConnectionInfo();
            } catch (Exception e) {}

            if (info == null) {
                return connectingWifiMacAddress;
            }

            String bssid = info.getBSSID();
            if (TextUtils.isEmpty(bssid)) {
                return connectingWifiMacAddress;
            }

            if (wifiNetworkList != null) {
                for (int i = 0; i < wifiNetworkList.size(); i++) {
                    WifiNetwork network = wifiNetworkList.get(i);
                    // Matching is exact and case-sensitive; the loop keeps scanning, but every
                    // match yields the same BSSID string.
                    if (bssid.equals(network.getMACAddress())) {
                        connectingWifiMacAddress = network.getMACAddress();
                    }
                }
            }
        }
        return connectingWifiMacAddress;
    }
}

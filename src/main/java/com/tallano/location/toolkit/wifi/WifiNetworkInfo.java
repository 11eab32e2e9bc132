/*
 * Plain holder for one scanned access point that implements WifiNetwork. The three constructors
 * fill progressively more fields; anything not passed keeps its default: timestamp and frequency
 * -1, SSID empty, signal 0, capabilities null. The timestamp and capabilities are the only fields
 * that can change after construction, which lets the scan parser create an entry first and attach
 * its capabilities and scan time afterwards.
 */
package com.tallano.location.toolkit.wifi;

import java.util.Vector;

public class WifiNetworkInfo implements WifiNetwork {
    private String macAddress;
    private long timestamp = -1;
    private String ssid = "";
    private int frequency = -1;
    private int signalStrength = 0;
    private Vector<Pair> capabilities = null;

    public WifiNetworkInfo(String macAddress, int signalStrength) {
        this.signalStrength = signalStrength;
        this.macAddress = macAddress;
    }

    public WifiNetworkInfo(String macAddress, int signalStrength, long timestamp) {
        this.signalStrength = signalStrength;
        this.macAddress = macAddress;
        this.timestamp = timestamp;
    }

    public WifiNetworkInfo(String macAddress, int signalStrength, long timestamp, String ssid, int frequency) {
        this.signalStrength = signalStrength;
        this.macAddress = macAddress;
        this.timestamp = timestamp;
        this.ssid = ssid;
        this.frequency = frequency;
    }



    public String getMACAddress() {
        return macAddress;
    }

    public int getSignalStrength() {
        return signalStrength;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    @Override
    public String getSSID() {
        return ssid;
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    @Override
    public Vector<Pair> getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(Vector<Pair> capabilities) {
        this.capabilities = capabilities;
    }

}

/*
 * Signal observation with macAddress, ssid, freq and channel, defaulting to empty or 0.
 */
package com.tallano.location.toolkit.model;

public class WifiInfo2 extends SignalObservation {
    public String macAddress = "";
    public String ssid = "";
    public int freq = 0;
    public int channel = 0;
}

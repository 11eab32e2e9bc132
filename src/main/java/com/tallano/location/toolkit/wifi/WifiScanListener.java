/*
 * Callback receiving the parsed network list when a Wi-Fi scan finishes.
 */
package com.tallano.location.toolkit.wifi;

import java.util.Vector;

public interface WifiScanListener {
    public void onWifiScanComplete(Vector<WifiNetwork> wifis);
}

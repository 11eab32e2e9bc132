/*
 * Read-only view of one scanned Wi-Fi access point and its details.
 */
package com.tallano.location.toolkit.wifi;

import java.util.Vector;

public interface WifiNetwork {
	public String getMACAddress();
	public int getSignalStrength();
	public long getTimestamp();

	public String getSSID();
	public int getFrequency();
	public Vector getCapabilities();
	
}

package com.tallano.location.toolkit.wifi;

import java.util.Vector;

/**
 * Abstraction over the platform Wi-Fi service, so scan logic can run against a fake.
 */
public interface WifiManager {
	//Wifi is turned on and valid for requesting scan
	public boolean isWifiOn();
	
	//Wifi is scanning
	public boolean isWifiScanning();
	
	//Retrieve last scanned time
	public long getLastScannedTime();
	
	//Execute wifi scan
	public boolean requestWifiScan();
	/**
	 * Only clears the scanning flag; a scan already started is not stopped.
	 */
	public void cancelWifiScan();
	
	//Query wifi status
	public WifiState getWifiState();
	
	public boolean enableWifi(boolean enabled);
	
	//Listener
	public void setWifiChangeListener(WifiScanListener listener);
	/**
	 * register must be called before scan results can be delivered; deregister undoes it.
	 */
	public void register();	
	public void deregister();	
	
	//RSSI
	public Vector<WifiNetwork> getWifiNetworks();
	
	//MACADDRESS,RSSI
	public Vector getWifiScanList();
	
	/**
	 * Time the last scan was requested, not when results arrived.
	 */
	public long getWifiScanTimestamp();
	
	/**
	 * True if the last scan finished within staleValidTime milliseconds of now.
	 */
	public boolean isScanResultValid(long staleValidTime);

    /**
     * @return the mac address of connecting wifi, empty string if not connecting wifi.
     */
    public String getConnectingWifiMacAddress(Vector<WifiNetwork> wifiNetworkList);
}

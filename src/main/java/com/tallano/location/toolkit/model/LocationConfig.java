/*
 * Holds the tunable settings of the location toolkit as public mutable fields with defaults,
 * together with MIN_/MAX_ bounds and DEFAULT_ constants. Callers keep a setting within range by
 * passing it through getValidValue with the matching pair of bounds. Because the class is
 * Serializable, the whole configuration can be stored or passed along as one object.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

/**
 * location toolkit config, include sensor's length, device information etc.
 *
 */
public class LocationConfig implements Serializable
{
  /**
   * The HTTP timeout bounds are 5000 to 30000, which sit around the default httpTimeout of 15000
   * ms.
   */
  public static final int MAX_HTTP_TIMEOUT = 30000;
  public static final int MIN_HTTP_TIMEOUT = 5000;
  public static final int MAX_COUNT_PER_SYNC = 64;
  public static final int MIN_COUNT_PER_SYNC = 1;

  /**
   * Using Integer.MAX_VALUE as the upper scan-interval bound means that only the lower limit of
   * 2000 ever changes an interval.
   */
  public static final int MAX_SCAN_INTERVAL = Integer.MAX_VALUE;
  public static final int MIN_SCAN_INTERVAL = 2000;
  public static final int MAX_WIFI_LIST_COUNT = 100;
  public static final int MIN_WIFI_LIST_COUNT = 10;
  public static final int MAX_FREQUENCY = 100;
  public static final int MIN_FREQUENCY = 1;
  public static final int MAX_DEVICEID = 72;
  public static final int MIN_DEVICEID = 0;
  /**
   * Sensor length bounds work out to 20000 and 300000, and the default sensorMaxLength of 120000
   * lies between them.
   */
  public static final int MAX_SENSORLENGTH = 300 * 1000;
  public static final int MIN_SENSORLENGTH = 20 * 1000;

  public static final boolean DEFAULT_IS_ALLOW_BACK = false;
  public static final boolean DEFAULT_IS_TRUST_MODE = false;
  public static final boolean DEFAULT_IS_CACHE_PROBE_AUTO_SYNC = true;
  public static final boolean DEFAULT_IS_CACHE_PROBE_AUTO_SYNC_UNDER_WIFI = false;
  public static final boolean DEFAULT_IS_ALLOW_WIFI_SCAN = true;
  public static final boolean DEFAULT_IS_NEED_POSITION = false;
  public static final boolean DEFAULT_IS_NEED_SCENARIO = false;
  public static final boolean DEFAULT_IS_NEED_ADDRESS = false;
  public static final boolean DEFAULT_IS_NEED_TAG = false;
  /**
   * Sixteen items per sync, within the 1 to 64 range given by MIN_COUNT_PER_SYNC and
   * MAX_COUNT_PER_SYNC.
   */
  public static final int DEFAULT_COUNT_PER_SYNC = 16;

  public String		deviceId							= "";
  public String		userId;
  public String		apiKey;
  public String		reportUrls;
  public String		traceUrl;
  public int			frequency							= 20;
  // unit is ms.
  public int			httpTimeout						= 15000;
  public int			interval								= 5000;
  public boolean		allowWifiScan					= true;
  // the maximum number count of wifi list.
  public int			wifiListMaxCount			= 50;
  public int			wifiScanTimeout					= 10000;
  public int			sensorMaxLength					= 120000;
  public TransportMode transportMode				= TransportMode.AUTO;
  // if set true, SDK will just request one location.
  public boolean		isLocateOnce					= false;
  public boolean		isCacheAutoSync					= true;
  // if set true, SDK will auto upload cached location
  // when wifi is active.
  public boolean		isCacheAutoSyncUnderWifi		= false;
  public boolean		isNeedAddress						= false;
  public boolean		isNeedScenario				= false;
  public boolean		isNeedPosition					= false;
  public boolean      isNeedTag                       = false;
  public int syncMark= 64;
  public int			countPerSync					= DEFAULT_COUNT_PER_SYNC;
  public boolean isRequiredWifi     = false;
  public boolean      isNeedLocationid                = false;
  public boolean      isFastLocation=false;
  public boolean      isCanLockLocation=false;
  public boolean      isUsingSensor     = false;
  public String     coordinateType="";
  public int        serviceMode=0;
  public boolean    isAllowBack    = true;
  /**
   * Clamps value into [minValue, maxValue], testing the upper bound first. For example,
   * getValidValue(500, MIN_SCAN_INTERVAL, MAX_SCAN_INTERVAL) returns 2000, and getValidValue(200,
   * MIN_FREQUENCY, MAX_FREQUENCY) returns 100.
   */
  public static int getValidValue(int value, int minValue, int maxValue)
  {
    if (value > maxValue)
    {
      return maxValue;
    }
    else if (value < minValue)
    {
      return minValue;
    }
    else
    {
      return value;
    }
  }


}

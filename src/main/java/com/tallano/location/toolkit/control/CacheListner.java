/*
 * Callback receiving a location-data string together with its sensor records.
 */
package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.SensorRecord;

import java.util.List;

public interface CacheListner {
    void onDetectedCacheToSync(String locateData, List<SensorRecord> sensorRecords);
}

/*
 * Pairs a time stamp with location and sensor data strings and a count; its JSON form carries
 * timeStamp, locationData and sensorData but not count.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorRecord implements MakeJSONObject {
    public long timeStamp = 0;
    public String locationData = "";
    public String sensorData = "";
    public int count = 0;

    public SensorRecord() {}
    
    /**
     * count stays 0 and sensorData stays empty with this constructor.
     */
    public SensorRecord(long timeStamp, String locationData) {
        this.timeStamp = timeStamp;
        this.locationData = locationData;
    }

    public SensorRecord(long time, String locationData, String sensorData, int count) {
        this.timeStamp = time;
        this.locationData = locationData;
        this.sensorData = sensorData;
        this.count = count;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // Empty-string defaults are still written, since putOpt skips only null values.
            json.putOpt("timeStamp", timeStamp);
            json.putOpt("locationData", locationData);
            json.putOpt("sensorData", sensorData);
        } catch (JSONException ignore) {
        }
        return json;
    }
}

/*
 * Bundles a device, a product, a location request and lists of events, sensor readings and
 * Bluetooth observations into one JSON report, built on demand by makeJSONObject or as text by
 * toJsonString.
 */
package com.tallano.location.toolkit.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.utils.JsonUtils;

public class LocationReport implements MakeJSONObject, ToJson {
    public DeviceInfo asset;
    public String id;
    public long timestamp = 0L;
    public UserAgent product;
    public LocationRequest location;
    public List<UserEvent> event;
    public List<SensorReading> sensorDatas;
    public List<BluetoothObservation> blueToothObservations;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("asset", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(asset));
            jsonObject.putOpt("id", id);
            // The timestamp written is the clock at serialization time from
            // System.currentTimeMillis, not the timestamp field, so two calls can give different
            // values.
            jsonObject.putOpt("timestamp", System.currentTimeMillis());
            jsonObject.putOpt("product", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(product));
            jsonObject.putOpt("location", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(location));
            // The event list goes out under the plural key events.
            jsonObject.putOpt("events", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(event));
            jsonObject.putOpt("sensorDatas", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(sensorDatas));
            // under the key that a LocationRequest gives its Bluetooth observations
            jsonObject.putOpt("bluetooths", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(blueToothObservations));

        } catch (JSONException ignore) {}
        return jsonObject;
    }

    @Override
    public String toJsonString() {
        return makeJSONObject().toString();
    }
}

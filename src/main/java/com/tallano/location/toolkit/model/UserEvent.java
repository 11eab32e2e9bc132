/*
 * Describes a named, typed event with start, end and time stamp values, read from and written to
 * JSON under matching keys.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEvent implements MakeJSONObject, ToJson {
    public String name = "";
    public String type;
    public long startTime = 0;
    public long endTime = 0;
    public long timestamp = 0;
    public String id = "";

    public UserEvent() {
    }

    /**
     * json must not be null; missing keys give empty strings or 0.
     */
    public UserEvent(JSONObject json) {
        name = json.optString("name");
        type = json.optString("type");
        startTime = json.optLong("startTime");
        endTime = json.optLong("endTime");
        timestamp = json.optLong("timestamp");
        id = json.optString("id");
    }

    @Override
    public String toJsonString() {
        return makeJSONObject().toString();
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject obj = new JSONObject();
        // timestamp is read by the constructor but not written here, so reading this output back
        // gives timestamp 0.
        try {
            obj.putOpt("id", id);
            obj.putOpt("name", name);
            obj.putOpt("type", type);
            obj.putOpt("startTime", startTime);
            obj.putOpt("endTime", endTime);
        } catch (JSONException ignore) {
        }
        return obj;
    }
}

/*
 * Carries one position fix: its time, its source, the point, and figures for accuracy, speed and
 * heading. The JSON constructor reads these keys, and makeJSONObject writes the same keys back, so
 * a fix survives a round trip except for fields holding NaN. Read errors are swallowed, and fields
 * that could not be read keep their defaults.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.utils.JsonUtils;

public class PositionFix implements MakeJSONObject, Serializable {
    /**
     * 定位产生的时间
     */
    public long timestamp = 0L;

    /**
     * 定位源
     */
    public String source = "";

    /**
     * 经纬度，包括高度
     */
    public LngLatAlt point = null;

    /**
     * Null until set; the JSON constructor stores an empty string when the key is missing.
     */
    public String spatialReference;

    /**
     * 置信度
     */
    public double confidence = 0.0;

    /**
     * 精度
     */
    public double accuracy = 0.0;

    /**
     * 高度的精度
     */
    public double verticalAccuracy = 0.0;

    /**
     * 设备移动的速度
     */
    public double velocity = 0.0;

    /**
     * 移动速度精度
     */
    public double velocityAccuracy = 0.0;

    /**
     * 移动方向
     */
    public double heading = -1.0;

    /**
     * 移动方向精度
     */
    public double headingAccuracy = 0.0;

    /**
     * Read with optBoolean, so a missing key gives false.
     */
    public boolean hasGnss;

    public PositionFix() {

    }

    /**
     * jObj must be non-null. Nothing is read unless "point" is an object with both longitude and
     * latitude; otherwise every field keeps its default, e.g. timestamp 0 and heading -1.
     */
    public PositionFix(JSONObject jObj) {
        JSONObject point = (JSONObject) jObj.opt("point");
        if (point != null) {
            Object longitude = point.opt("longitude");
            Object latitude = point.opt("latitude");
            Object altitude = point.opt("altitude");

            if (longitude != null && latitude != null) {
                try {
                    this.point = new LngLatAlt();

                    try {
                        // Values go through String.valueOf, so numbers and numeric strings such as
                        // "116.4" both parse; a bad longitude or latitude is skipped, and reading
                        // goes on.
                        this.point.longitude = Double.valueOf(String.valueOf(longitude));
                        this.point.latitude = Double.valueOf(String.valueOf(latitude));
                    } catch (Exception e) {
                    }

                    // An unparseable altitude throws to the outer catch, which skips all later
                    // fields: point is set, but timestamp, source and the rest keep their
                    // defaults.
                    if (altitude != null) {
                        this.point.altitude = Double.valueOf(String.valueOf(altitude));
                    } else {
                        this.point.altitude = 0.0;
                    }

                    this.timestamp = jObj.optLong("timestamp");
                    try {
                        this.source = jObj.optString("source");
                    } catch (Exception e) {
                    }

                    this.spatialReference = jObj.optString("spatialReference");
                    // optDouble without a fallback gives NaN for a missing or non-numeric key, as
                    // for confidence and every accuracy field; velocity falls back to 0 and
                    // heading to -1 instead.
                    this.confidence = jObj.optDouble("confidence");

                    try {
                        this.accuracy = jObj.optDouble("accuracy");
                    } catch (Exception e) {
                    }
                    try {
                        this.verticalAccuracy = jObj.optDouble("verticalAccuracy");
                    } catch (Exception e) {
                    }

                    this.velocity = jObj.optDouble("velocity", 0);
                    try {
                        this.velocityAccuracy = jObj.optDouble("velocityAccuracy");
                    } catch (Exception e) {
                    }

                    this.heading = jObj.optDouble("heading", -1);
                    this.headingAccuracy = jObj.optDouble("headingAccuracy");
                    this.hasGnss = jObj.optBoolean("hasGnss");
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 创建这个对象对应的JSONObject对象
     */
    @Override
    public JSONObject makeJSONObject() {
        // Writes the fields that the JSON constructor reads back; a NaN one is left out, as
        // org.json refuses NaN.
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("source", source);
            obj.putOpt("timestamp", timestamp);
            obj.putOpt("point", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(point));
            obj.putOpt("spatialReference", spatialReference);
            putUnlessNaN(obj, "confidence", confidence);
            putUnlessNaN(obj, "accuracy", accuracy);
            putUnlessNaN(obj, "verticalAccuracy", verticalAccuracy);
            putUnlessNaN(obj, "velocity", velocity);
            putUnlessNaN(obj, "velocityAccuracy", velocityAccuracy);
            putUnlessNaN(obj, "heading", heading);
            putUnlessNaN(obj, "headingAccuracy", headingAccuracy);
            // hasGnss is always written, even when false.
            obj.put("hasGnss", hasGnss);
        } catch (JSONException e) {
        }
        return obj;
    }

    /**
     * An infinite value passes this check and makes put throw, which ends makeJSONObject early, so
     * that key and every later key are missing.
     */
    private static void putUnlessNaN(JSONObject obj, String key, double value) throws JSONException {
        if (!Double.isNaN(value)) {
            obj.put(key, value);
        }
    }
}

/*
 * Holds one position result: validity, time, point, accuracy, speed, heading, mock flag and
 * vertical accuracy, with a copy method and a JSON form.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.utils.JsonUtils;

public class Location2 implements MakeJSONObject, Cloneable {
    public boolean valid = true;
    public long timestamp;
    public LngLatAlt lngLat;
    public float accuracy = 0;
    public float velocity = 0;
    public int heading = -1;
    public boolean mock = false;
    public float verticalAccuracy = 0;
    private final static int SPEED_MAX = 1000;
    private final static int BEARING_MAX = 360;

    /**
     * lngLat starts as a fresh LngLatAlt, so clone can call lngLat.clone() on a default object
     * without a null check.
     */
    public Location2() {
        lngLat = new LngLatAlt();
    }

    @Override
    public Location2 clone() {
        Location2 location = new Location2();
        location.valid = this.valid;
        // The copy gets the result of lngLat.clone() rather than this object's reference.
        location.lngLat = this.lngLat.clone();
        location.accuracy = this.accuracy;
        location.velocity = this.velocity;
        location.heading = this.heading;
        location.mock = this.mock;
        location.verticalAccuracy = this.verticalAccuracy;
        return location;
    }

    private static boolean isVerticalAccuracyValid(float verticalAccuracy) {
        return !(verticalAccuracy <= 0);
    }

    private static boolean isAccuracyValid(float accuracy) {
        return !(accuracy <= 0);
    }

    private static boolean isVelocityValid(float velocity) {
        return !(velocity <= 0 || velocity > SPEED_MAX);
    }

    private static boolean isHeadingValid(int heading) {
        return heading > 0 && heading <= BEARING_MAX;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("timestamp", timestamp);
            jsonObject.putOpt("valid", valid);
            // lngLat is written under the key point.
            jsonObject.putOpt("point", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(lngLat));
            jsonObject.putOpt("mock", mock);
            // org.json rejects NaN and infinite numbers with JSONException; the catch then returns
            // the object holding only the keys put before the failing one.
            jsonObject.putOpt("velocity", velocity);
            jsonObject.putOpt("accuracy", accuracy);
            jsonObject.putOpt("heading", heading);
            jsonObject.putOpt("verticalAccuracy", verticalAccuracy);
        } catch (JSONException e) {

        }
        return jsonObject;
    }
}

/*
 * Records one Bluetooth device sighting and writes its MAC, name, inherited signal strength and
 * time stamp as JSON; clazz is not written.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothObservation extends SignalObservation implements MakeJSONObject {
    public String name = "";
    public String macAddress = "";
    public String clazz = "";
    public long timeStamp;


    public BluetoothObservation() {

    }

    @Override
    public boolean equals(Object obj) {
        // Identity is the MAC address alone, and an empty MAC never matches, not even the same
        // object; two sightings of the same MAC with different names are equal, so a set keeps
        // one.
        return obj instanceof BluetoothObservation && !TextUtils.isEmpty(macAddress)
                && macAddress.equals(((BluetoothObservation) obj).macAddress);
    }

    @Override
    public int hashCode() {
        return macAddress.hashCode();
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("macAddress", macAddress);
            json.putOpt("name", name);
            json.putOpt("signalStrength", signalStrength);
            json.putOpt("timeStamp", timeStamp);
        } catch (JSONException ignore) {
        }
        return json;
    }
}

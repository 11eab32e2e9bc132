/*
 * Writes a Wi-Fi observation as JSON, with freq under frequency; the isConnected flag is not
 * written.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONObject;

public class WifiConnection extends WifiInfo2 implements MakeJSONObject {
    public boolean isConnected = false;


    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        // An exception from any put is swallowed and the keys already added are kept.
        try {
            json.putOpt("signalStrength", signalStrength);
            json.putOpt("macAddress", macAddress);
            json.putOpt("ssid", ssid);
            json.putOpt("frequency", freq);
            json.putOpt("channel", channel);
        } catch (Exception ignore) {
        }
        return json;
    }

}

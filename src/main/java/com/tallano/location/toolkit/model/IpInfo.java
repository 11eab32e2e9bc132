/*
 * Holds an IP address string; isEmpty is true for null or empty, and the JSON form has one key,
 * ip, left out when null.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class IpInfo implements MakeJSONObject {
    public String ip;

    public boolean isEmpty() {
        return TextUtils.isEmpty(ip);
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("ip", ip);
        } catch (JSONException ignore) {
        }
        return json;
    }
}

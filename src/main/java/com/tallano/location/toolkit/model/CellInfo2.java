/*
 * Serializes a cell identity to JSON, renaming cid, mcc, mnc and lac to cellId, mobileCountryCode,
 * mobileNetworkCode and locationAreaCode.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

public class CellInfo2 extends CellIdentity implements MakeJSONObject {
    boolean connected = false;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("cellId", cid);
            // The connected key appears only when true, so an unconnected cell has no such key
            // rather than a false value.
            if (connected) {
                json.putOpt("connected", true);
            }
            json.putOpt("signalStrength", signalStrength);
            json.putOpt("radioType", radioType);
            json.putOpt("mobileCountryCode", mcc);
            json.putOpt("mobileNetworkCode", mnc);
            json.putOpt("locationAreaCode", lac);
        } catch (JSONException ignore) {
        }
        return json;
    }
}

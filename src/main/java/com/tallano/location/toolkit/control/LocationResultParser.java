package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.PlaceInfo;
import com.tallano.location.toolkit.utils.LogUtil;

import org.json.JSONObject;

/**
 * Reads the positioning service's answer to a report.
 */
public class LocationResultParser {

    /**
     * The answer as a PlaceInfo, null when it is not JSON.
     */
    public static PlaceInfo parseLocation(String json, LocationConfig config, LocationReport report) {
        // Any exception, not only malformed JSON, gives null. A null report gives a PlaceInfo
        // without an id.
        try {
            return new PlaceInfo(new JSONObject(json), report == null ? null : report.id);
        } catch (Exception e) {
            LogUtil.e("WzException", "parseLocation:" + e);
            return null;
        }
    }
}

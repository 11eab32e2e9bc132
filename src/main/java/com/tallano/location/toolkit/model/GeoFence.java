/*
 * Describes a geofence and its geometries and writes them as JSON; activeTime, isNew and
 * createTime are kept on the object but not written.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFence implements MakeJSONObject, Serializable {
    public static final int STATE_IN = 0;       // 用户进到某个地理围栏
    public static final int STATE_OUT = 1;      // 用户在某个地理围栏之外

    public String id;
    public String tenant;
    public String application;
    public String name;
    public String description;
    public int pointRadius;
    public String validTime;

    public List<Geometry> geometries;

    public String[] activeTime;
    public boolean isNew = false;
    public long createTime;

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            // put with a null value stores no key, so unset string fields simply do not appear in
            // the output.
            json.put("id", id);
            json.put("tenant", tenant);
            json.put("application", application);
            json.put("name", name);
            json.put("description", description);
            json.put("pointRadius", pointRadius);
            json.put("validTime", validTime);

            // The geometries key is written only for a non-empty list, each entry taken from that
            // geometry's own makeJSONObject.
            if (geometries != null && geometries.size() > 0) {
                JSONArray array = new JSONArray();
                for (Geometry g : geometries) {
                    array.put(g.makeJSONObject());
                }
                json.put("geometries", array);
            }
        } catch (JSONException e) {
            // Callers receive null rather than a partial object when any put fails.
            return null;
        }
        return json;
    }
}

/*
 * Serializable id and name pair, filled either from a JSONObject or directly.
 */
package com.tallano.location;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * tags信息
 */
public final class WzTag implements Serializable {

    private String id;
    private String name;

    public WzTag() {}

    public WzTag(JSONObject jSONObject) {
        try {
            // A missing key throws JSONException, which is dropped; if "id" fails, "name" is never
            // read, so both fields stay null.
            id = jSONObject.getString("id");
            name = jSONObject.getString("name");
        } catch (JSONException e) {

        }
    }

    public WzTag(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "id=" + id + "; name=" + name;
    }
}

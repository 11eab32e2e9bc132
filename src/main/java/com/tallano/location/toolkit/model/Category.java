/*
 * Holds a category id and name and converts between them and a JSON object with keys id and name.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements MakeJSONObject, Serializable {
    public int id = 0;
    public String name;

    public Category() {
    }

    /**
     * A null json leaves id 0 and name null; otherwise a missing id key gives 0 and a missing name
     * gives an empty string.
     */
    public Category(JSONObject json) {
        if (json != null) {
            this.id = json.optInt("id", 0);
            this.name = json.optString("name");
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("id", id);
            json.putOpt("name", name);
        } catch (JSONException ignore) {
        }
        return json;
    }
}

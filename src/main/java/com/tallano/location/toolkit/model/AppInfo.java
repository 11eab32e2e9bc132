/*
 * Holds an app's code and package name, both empty strings by default, and turns them into a JSON
 * object under the same two keys.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo implements MakeJSONObject {
    public String code = "";
    public String packageName = "";


    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("code", code);
            json.putOpt("packageName", packageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}

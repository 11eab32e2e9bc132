/*
 * Converts model objects and string lists to org.json values, passing null through unchanged.
 */
package com.tallano.location.toolkit.utils;

import com.tallano.location.toolkit.model.MakeJSONObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Null in, null out, so that putOpt leaves the key out.
 */
public class JsonUtils {

    public static JSONObject getJSONObjectFromMakeJSONObjectOrNull(MakeJSONObject object) {
        return object == null ? null : object.makeJSONObject();
    }

    public static JSONArray getJSONArrayFromMakeJSONObjectOrNull(List<? extends MakeJSONObject> list) {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (MakeJSONObject item : list) {
            // Null entries are skipped, so the array can be shorter than the list; an empty list
            // gives an empty array rather than null.
            if (item != null) {
                array.put(item.makeJSONObject());
            }
        }
        return array;
    }

    public static void getJsonFromStringList(List<String> list, StringBuilder builder) {
        // Appends the list as JSON array text, for example ["a","b"], to the caller's builder.
        builder.append(new JSONArray(list).toString());
    }
}

/*
 * Names a thing by type, id, name, code and an optional category, and reads it from or writes it
 * to JSON.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.utils.JsonUtils;

public class Entity implements MakeJSONObject, Serializable {
    public String type;
    public String id;
    public String name;
    public Category category;
    public String code;


    public Entity(String type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * A null json leaves every field null; otherwise missing string keys read as empty strings.
     */
    public Entity(JSONObject json) {
        if (json != null) {
            type = json.optString("type");
            // Falls back to "@type" when "type" is absent or empty, so {"@type":"poi"} still sets
            // type to poi.
            if (TextUtils.isEmpty(type)) {
                type = json.optString("@type");
            }
            this.category = new Category(json.optJSONObject("category"));
            // A missing category object gives Category(null) with id 0, and so does one without an
            // id; either way the first entry of the categories array is tried next.
            if (this.category.id == 0) {
                JSONArray categories = json.optJSONArray("categories");
                if (categories != null && categories.length() > 0) {
                    this.category = new Category((JSONObject) categories.opt(0));
                }
            }
            // A category still at id 0 after both tries is dropped, so {"category":{"name":"x"}}
            // with no categories array leaves category null.
            if (this.category.id == 0) {
                this.category = null;
            }
            this.name = json.optString("name");
            this.code = json.optString("code");
            this.id = json.optString("id");
        }
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("type", type);
            json.putOpt("id", id);
            json.putOpt("name", name);
            json.putOpt("category", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(category));
            json.putOpt("code", code);
        } catch (JSONException ignore) {
        }
        return json;
    }
}

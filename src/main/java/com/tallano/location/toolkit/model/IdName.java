/*
 * Pairs an id with a name and serializes them to a JSON object or to its text.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IdName implements MakeJSONObject, ToJson, Serializable {
	public String id;

	public String name;

	public IdName(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * 创建这个对象对应的Json字符串，如果有引用类型，依次叠加。
	 */
	@Override
	public String toJsonString() {
		StringBuilder sb = new StringBuilder();
		JSONObject jObj = makeJSONObject();
		sb.append(jObj.toString());
		return sb.toString();
	}

	/**
	 * 创建这个对象对应的JSONObject对象
	 */
	@Override
	public JSONObject makeJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			// putOpt omits a null id or name, so the output may lack either key.
			obj.putOpt("id", id);
			obj.putOpt("name", name);
		} catch (JSONException e) {
		}
		return obj;
	}
}

/*
 * Holds a user agent's product name, version and comment parts, parsed from "name/version" text
 * and written to JSON.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAgent implements MakeJSONObject {

	public String name;

	public String version;

	public String[] comment;

	public UserAgent() {
	}

	// 形如 "<name>/<version>" 的字符串
	public UserAgent(String userAgent) {
		if (!TextUtils.isEmpty(userAgent)) {
			// Only exactly two parts are kept: "App/1.2" gives name "App" and version "1.2", while
			// "App/1.2/x" and "App/" leave both null, since split drops a trailing empty part.
			String[] keyPair = userAgent.split("/");
			if (keyPair.length == 2) {
				name = keyPair[0].trim();
				version = keyPair[1].trim();
			}
		}
	}

	@Override
	public JSONObject makeJSONObject() {
		JSONObject obj = new JSONObject();

		try {
			obj.putOpt("name", name);
			obj.putOpt("version", version);

			JSONArray commentArr;
			commentArr = new JSONArray();
			if (comment != null && comment.length > 0) {
				for (String param : comment) {
					commentArr.put(param);
				}
			}
			// comment is always written, as an empty array when it is null or empty.
			obj.putOpt("comment", commentArr);
		} catch (JSONException e) {
		}

		return obj;
	}
}

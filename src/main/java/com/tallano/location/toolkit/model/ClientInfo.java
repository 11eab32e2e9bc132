/*
 * Describes the client for JSON output: its type string plus the platform info under the "android"
 * key.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo implements MakeJSONObject {
	/**
	 * 客户端类型和版本号
	 */
	public String type = "";

	/**
	 * android平台信息
	 */
	public AppInfo platform;

	@Override
	public JSONObject makeJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.putOpt("type", type);
			// putOpt leaves "android" out when the helper returns null.
			obj.putOpt("android", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(platform));
		} catch (JSONException e) {
		}
		return obj;
	}

}

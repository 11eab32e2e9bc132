/*
 * SIM card details, namely IMSI, phone number, validity flag and carrier name, serialized to a
 * JSON object.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SimInfo implements MakeJSONObject {
	/**
	 * SIM卡的IMSI
	 */
	public String imsi = "";

	/**
	 * SIM卡的电话号
	 */
	public String phoneNumber = "";

	/**
	 * IMSI是否有效
	 */
	public boolean valid = true;

	/**
	 * SIM运营商
	 */
	public String carrierName = "";

	/**
	 * True only when both IMSI and phone number are null or empty; valid and carrierName are not
	 * considered.
	 */
	public boolean isEmpty(){
		return TextUtils.isEmpty(imsi) && TextUtils.isEmpty(phoneNumber);
	}

	/**
	 * 创建这个对象对应的JSONObject对象
	 */
	@Override
	public JSONObject makeJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			// putOpt leaves out any string that is null.
			obj.putOpt("imsi", imsi);
			obj.putOpt("phoneNumber", phoneNumber);
			obj.putOpt("valid", valid);
			obj.putOpt("carrierName", carrierName);
		} catch (JSONException e) {
		}
		return obj;
	}
}

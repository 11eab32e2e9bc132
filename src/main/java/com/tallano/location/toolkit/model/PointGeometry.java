/*
 * Point shape holding one LngLatAlt; it serializes to a JSON object with type "Point" and the
 * coordinates as the array that LngLatAlt produces.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointGeometry implements Geometry<LngLatAlt> {
	public final static String TYPE = "Point";

	private LngLatAlt coordinates;

	public PointGeometry() {
	}

	public PointGeometry(LngLatAlt coordinates) {
		this.coordinates = coordinates;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public LngLatAlt getCoordinates() {
		return coordinates;
	}

	@Override
	public void setCoordinates(LngLatAlt coordinates) {
		this.coordinates = coordinates;
	}

	@Override
	public JSONObject makeJSONObject() {
		final JSONObject result = new JSONObject();
		try {
			result.put("type", getType());

			// coordinates must be set before this call; a JSONException makes the method return
			// null instead of a partial object.
			JSONArray coords = coordinates.toJsonArray();

			result.put("coordinates", coords);
		} catch (JSONException e) {
			return null;
		}
		return result;
	}
}

/*
 * A longitude, latitude and altitude triple in degrees-style doubles that can be copied, checked
 * and written either as a keyed JSON object or as a compact two-element array.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LngLatAlt implements MakeJSONObject, Serializable
{
  public double longitude = 0.0;
  public double latitude  = 0.0;
  public double altitude  = 0.0;

  public LngLatAlt()
  {}

  public LngLatAlt(double longitude, double latitude)
  {
    this.longitude = longitude;
    this.latitude = latitude;
  }

  /**
   * Builds a new instance field by field, so the copy shares nothing with the original.
   */
  @Override
  public LngLatAlt clone()
  {
    LngLatAlt l = new LngLatAlt();
    l.longitude = this.longitude;
    l.latitude = this.latitude;
    l.altitude = this.altitude;
    return l;
  }

  public boolean isValid()
  {
    // Returns false when either coordinate is exactly 0.0, so a point such as (0.0, 51.5) is
    // treated as not valid.
    return longitude != 0 && latitude != 0;
  }

  @Override
  public JSONObject makeJSONObject()
  {
    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.putOpt("longitude", this.longitude);
      jsonObject.putOpt("latitude", this.latitude);
      jsonObject.putOpt("altitude", this.altitude);
    }
    catch (JSONException e)
    {}
    return jsonObject;
  }

  public JSONArray toJsonArray()
  {
    // Only longitude then latitude are written, in that order, so altitude is dropped from this
    // form.
    JSONArray jsonArray = new JSONArray();
    try
    {
      jsonArray.put(longitude);
      jsonArray.put(latitude);
      return jsonArray;
    }
    catch (JSONException e)
    {
      return null;
    }
  }
}

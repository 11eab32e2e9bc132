/*
 * Describes a GeoJSON-style line as an ordered list of LngLatAlt points and serializes it through
 * makeJSONObject, where each point is reduced to a longitude-latitude array.
 */
package com.tallano.location.toolkit.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineStringGeometry implements Geometry<List<LngLatAlt>>
{
  public static final String TYPE = "LineString";
  private List<LngLatAlt>    coordinates;

  public LineStringGeometry()
  {}

  public String getType()
  {
    return TYPE;
  }

  public List<LngLatAlt> getCoordinates()
  {
    return this.coordinates;
  }

  public void setCoordinates(List<LngLatAlt> coordinates)
  {
    this.coordinates = coordinates;
  }

  @Override
  public JSONObject makeJSONObject()
  {
    JSONObject jsonObject = new JSONObject();

    try
    {
      jsonObject.put("type", this.getType());
      // A null or empty list leaves out the "coordinates" key entirely, so the output then holds
      // only "type".
      if (this.coordinates != null && this.coordinates.size() > 0)
      {
        JSONArray jsonArray = new JSONArray();
        for (LngLatAlt lngLatAlt : this.coordinates)
        {
          // If a point's toJsonArray fails it returns null, and that null is put into the array as
          // is.
          jsonArray.put(lngLatAlt.toJsonArray());
        }
        jsonObject.put("coordinates", jsonArray);
      }

      return jsonObject;
    }
    catch (JSONException e)
    {
      return null;
    }
  }
}

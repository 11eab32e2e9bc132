/*
 * Holds a resolved location for the client: an address, a position fix, main, sub and current
 * places, nearby places and a timestamp. It can be serialized to JSON or to Java form.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.utils.JsonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationResult implements MakeJSONObject,Serializable
{
  public Address address;
  public PositionFix position;
  public Place main;
  public Place sub;
  public Place place;
  public List<NearbyPlace> nearbyPlaces;
  public long timestamp = 0;

  /**
   * Each nested object is converted through JsonUtils, and putOpt drops null results. "timestamp"
   * is written even when it is 0, because a long value is never null.
   */
  @Override
  public JSONObject makeJSONObject()
  {
    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.putOpt("address", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.address));
      jsonObject.putOpt("position", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.position));
      jsonObject.putOpt("main", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.main));
      jsonObject.putOpt("sub", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.sub));
      jsonObject.putOpt("place", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.place));
      jsonObject.putOpt("nearbyPlaces", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(this.nearbyPlaces));
      jsonObject.putOpt("timestamp", this.timestamp);
    }
    catch (JSONException e)
    {

    }
    return jsonObject;
  }
}

/*
 * A tamper check result, made of a type, a version and a tamperedCredit score, that can be
 * serialized to JSON.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TamperStatus implements MakeJSONObject
{
  public String type          = "";
  public String version       = "";
  public int    tamperedCredit = 0;

  @Override
  public JSONObject makeJSONObject()
  {
    // All three keys are always written, because the strings default to "" rather than null and an
    // int is never null.
    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.putOpt("type", this.type);
      jsonObject.putOpt("version", this.version);
      jsonObject.putOpt("tamperedCredit", this.tamperedCredit);
    }
    catch (JSONException e)
    {}
    return jsonObject;
  }
}

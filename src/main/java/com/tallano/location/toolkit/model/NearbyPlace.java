/*
 * A nearby point of interest with a name, type, distance and categories. In JSON its first
 * category is flattened into top-level fields.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearbyPlace implements MakeJSONObject, ToJson,Serializable
{
  public String         type;
  public String         name;
  public double         distance      = 0.0d;

  public List<Category> categories;




  @Override
  public String toJsonString()
  {
    return makeJSONObject().toString();
  }

  @Override
  public JSONObject makeJSONObject()
  {
    // distance is not written. Only the first non-null category is used, as categoryName and
    // categoryId, and any later categories are dropped.
    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.putOpt("name", this.name);
      jsonObject.putOpt("type", this.type);
      if (categories!=null&&categories.size()>0&&categories.get(0)!=null){
        jsonObject.putOpt("categoryName",this.categories.get(0).name);
        jsonObject.putOpt("categoryId",this.categories.get(0).id);
      }

    }
    catch (JSONException e)
    {}
    return jsonObject;
  }
}

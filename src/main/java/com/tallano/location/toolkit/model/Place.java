/*
 * A named place with an id, type, code, category and optional parent. It can be built from fields,
 * parsed from a JSON object, or written back to JSON.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import com.tallano.location.toolkit.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Place implements MakeJSONObject, ToJson,Serializable
{
  public String id;
  public String type;
  public String name;
  public String code;
  public Place  parent;
  public Category category;


  public Place(){
  }

  /**
   * Always creates a Category from the given id and name, even when categoryId is 0, which the
   * JSON constructor would instead turn into null.
   */
  public Place(String poiId, String name, String geofenceModelType, int categoryId, String categoryName){
    this.id=poiId;
    this.category=new Category();
    this.category.id=categoryId;
    this.category.name=categoryName;
    this.type=geofenceModelType;
    this.name=name;
  }

  public Place(JSONObject object)
  {
    // When object is null, every field stays null.
    if (object != null)
    {
      // optString returns "" for a missing key, so "@type" is read when "type" is missing or
      // empty.
      type = object.optString("type");
      if (TextUtils.isEmpty(type))
      {
        type = object.optString("@type");
      }
      category = new Category(object.optJSONObject("category"));
      // A category id of 0 means none was found. In that case the first entry of "categories" is
      // tried, and if that also yields 0 the category becomes null.
      if (category.id == 0)
      {
        JSONArray jsonArray = object.optJSONArray("categories");
        if (jsonArray != null && jsonArray.length() > 0)
        {
          category = new Category((JSONObject) jsonArray.opt(0));
        }
      }
      if (category.id == 0)
      {
        category = null;
      }
      name = object.optString("name");
      code = object.optString("code");
      id = object.optString("id");
      JSONObject parentObject = object.optJSONObject("parent");
      // Parent places are parsed recursively, so every level of "parent" in the input becomes a
      // chain of Place objects.
      parent = parentObject == null ? null : new Place(parentObject);
    }
  }



  @Override
  public String toJsonString()
  {
    return makeJSONObject().toString();
  }

  @Override
  public JSONObject makeJSONObject()
  {
    // parent is not written, so serializing a parsed Place drops its parent chain.
    JSONObject jsonObject = new JSONObject();
    try
    {
      jsonObject.putOpt("id",this.id);
      jsonObject.putOpt("type", this.type);
      jsonObject.putOpt("name", this.name);
      jsonObject.putOpt("category", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(this.category));
      jsonObject.putOpt("code", this.code);
    }
    catch (JSONException e)
    {}
    return jsonObject;
  }
}

/*
 * Holds a structured postal address parsed from a JSON object whose components or context array
 * lists typed entries. The constructor sorts each entry by the tail of its type name into text
 * fields and codes, or into Place objects for business areas, the bounding area and the building.
 * makeJSONObject writes back name, description and a context array that makePlaces builds from the
 * country-to-house-number fields only, so codes, floor, room and the Place fields are not written.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址
 *
 */
public class Address implements MakeJSONObject, Serializable {
	/**
	 * 名称
	 */
	public String name = "";

	/**
	 * 描述
	 */
	public String description = "";

	/**
	 * 国家名称
	 */
	public String country = "";

	/**
	 * 国家代码
	 */
	public String countryCode = "";

	/**
	 * 楼层
	 */
	public String floor = "";
	/**
	 * 房间
	 */
	public String room = "";
	/**
	 * 省份名称
	 */
	public String province = "";
	/**
	 * 省份代码
	 */
	public String provinceCode = "";
	/**
	 * 城市名称
	 */
	public String city = "";

	/**
	 * 城市代码
	 */
	public String cityCode = "";

	/**
	 * 区县名称
	 */
	public String district = "";

	/**
	 * 区县代码
	 */
	public String districtCode = "";
	/**
	 * 乡镇名
	 */
	public String township = "";

	/**
	 * 街道
	 */
	public String street = "";

	/**
	 * 门牌号
	 */
	public String houseNumber = "";

	/**
	 * 邮政编码
	 */
	public String postCode = "";

	/**
	 * 商圈集合
	 */
	public List<Place> businessAreas;

	/**
	 * 边界区域
	 */
	public Place boundingArea;

	/**
	 * 建筑物
	 */
	public Place building;

	public Address() {

	}

	/**
	 * True when name equals baseName or ends with it after a '.' or '/'. For "Province", the types
	 * "Province", "geo.Province" and "a/Province" match, but "SubProvince" does not; a null or
	 * empty argument gives false.
	 */
	private boolean compareType(String baseName, String name) {
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(baseName)) {
			return name.equals(baseName) || name.endsWith("." + baseName)
					|| name.endsWith("/" + baseName);
		}
		return false;
	}

	/**
	 * A null argument leaves every field at its default: empty strings and null Place fields and
	 * list.
	 */
	public Address(JSONObject jObj) {
		if (jObj == null) {
			return;
		}

		name = jObj.optString("name");
		description = jObj.optString("description");
		JSONArray contextJArr = jObj.optJSONArray("components");
		// The context array is used only when components is missing or empty.
		if (contextJArr == null || contextJArr.length() == 0) {
			contextJArr = jObj.optJSONArray("context");
		}
		if (contextJArr != null && contextJArr.length() > 0) {
			// Created only when an array has entries, so businessAreas stays null otherwise.
			businessAreas = new ArrayList<>();
			for (int i = 0; i < contextJArr.length(); i++) {
				JSONObject place = (JSONObject) contextJArr.opt(i);
				Entity entity = new Entity(place);
				// Branches are tried in order and the first match wins. For a repeated type the
				// last entry overwrites the name, but a code is replaced only by a non-empty one,
				// so an earlier code survives a later entry that has none.
				if (compareType("Province", entity.type)) {
					province = entity.name;
					if (!TextUtils.isEmpty(entity.code)) {
						provinceCode = entity.code;
					}
				} else if (compareType("City", entity.type)) {
					city = entity.name;
					if (!TextUtils.isEmpty(entity.code)) {
						cityCode = entity.code;
					}
				} else if (compareType("District", entity.type)) {
					district = entity.name;
					if (!TextUtils.isEmpty(entity.code)) {
						districtCode = entity.code;
					}
				} else if (compareType("Township", entity.type)) {
					township = entity.name;
				} else if (compareType("Road", entity.type)) {
					street = entity.name;
				} else if (compareType("HouseNumber", entity.type)) {
					houseNumber = entity.name;
				} else if (compareType("Country", entity.type)) {
					country = entity.name;
					if (!TextUtils.isEmpty(entity.code)) {
						countryCode = entity.code;
					}
				} else if (compareType("BusinessArea", entity.type)) {
					// Business areas accumulate in entry order; a missing category becomes id 0
					// and an empty name.
					Place businessArea = new Place(entity.id,
							entity.name,
							entity.type,
							entity.category == null ? 0 : entity.category.id,
							entity.category == null ? "" : entity.category.name);
					businessAreas.add(businessArea);
				} else if (compareType("BoundingArea", entity.type)) {
					// Only the last BoundingArea entry is kept, and the same holds for Building.
					boundingArea = new Place(entity.id,
							entity.name,
							entity.type,
							entity.category == null ? 0 : entity.category.id,
							entity.category == null ? "" : entity.category.name);
				} else if (compareType("Floor", entity.type)) {
					floor = entity.name;
				} else if (compareType("Room", entity.type)) {
					room = entity.name;
				} else if (compareType("Building", entity.type)) {
					building = new Place(entity.id,
							entity.name,
							entity.type,
							entity.category == null ? 0 : entity.category.id,
							entity.category == null ? "" : entity.category.name);

				}
			}
		}
	}

	/**
	 * 创建这个对象对应的JSONObject对象
	 */
	@Override
	public JSONObject makeJSONObject() {
		JSONObject obj = new JSONObject();
		try {

			obj.putOpt("name", name);
			obj.putOpt("description", description);
			List<Entity> contexts = makePlaces();
			if (contexts != null && contexts.size() > 0) {
				JSONArray contextJArr = new JSONArray();
				for (Entity italic : contexts) {
					contextJArr.put(italic.makeJSONObject());
				}
				// Written under "context", which the constructor reads as its fallback when
				// "components" is absent, so this output can be parsed back.
				obj.putOpt("context", contextJArr);
			}
		} catch (JSONException e) {
		}
		return obj;
	}

	/**
	 * Builds a two-field entry for each non-empty field from country down to house number, in that
	 * fixed order; street is written with the type "Road" the constructor expects. An all-empty
	 * address gives an empty list, and makeJSONObject then leaves out the context key.
	 */
	private List<Entity> makePlaces() {
		List<Entity> places = new ArrayList<>();
		if (!TextUtils.isEmpty(country)) {
			Entity country = new Entity("Country", this.country);
			places.add(country);
		}
		if (!TextUtils.isEmpty(province)) {
			Entity province = new Entity("Province", this.province);
			places.add(province);
		}
		if (!TextUtils.isEmpty(city)) {
			Entity city = new Entity("City", this.city);
			places.add(city);
		}
		if (!TextUtils.isEmpty(district)) {
			Entity district = new Entity("District", this.district);
			places.add(district);
		}
		if (!TextUtils.isEmpty(township)) {
			Entity township = new Entity("Township", this.township);
			places.add(township);
		}
		if (!TextUtils.isEmpty(street)) {
			Entity street = new Entity("Road", this.street);
			places.add(street);
		}
		if (!TextUtils.isEmpty(houseNumber)) {
			Entity houseNumber = new Entity("HouseNumber", this.houseNumber);
			places.add(houseNumber);
		}

		return places;
	}
}

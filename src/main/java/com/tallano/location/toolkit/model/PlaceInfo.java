/*
 * Builds a place record from JSON: the id, a location with address, time, position, place
 * hierarchy and nearby places, plus tags and events. Which of place, main and sub receives the
 * parsed place depends on serviceMode in ConfigManager's option. makeJSONObject writes id, source,
 * tags, events and location back, with source taken from the position object's source key.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.utils.ConfigManager;
import com.tallano.location.toolkit.utils.JsonUtils;

public class PlaceInfo implements MakeJSONObject, Serializable {
    public String id;
    public String source;
    public LocationResult location;
    public List<IdName> tags;
    public List<UserEvent> events;

    /**
     * Creates a record with only the id; every other field stays null.
     */
    public PlaceInfo(String id) {
        this.id = id;
    }

    /**
     * A null json leaves all fields null; otherwise missing keys give empty strings, 0 or null
     * lists, since every read uses opt methods.
     */
    public PlaceInfo(JSONObject json, String source) {
        if (json == null) return;
        id = json.optString("id");
        JSONObject locationOb = json.optJSONObject("location");
        if (locationOb != null) {
            location = new LocationResult();
            JSONObject addressOb = locationOb.optJSONObject("address");
            if (addressOb != null) {
                location.address = new Address(addressOb);
            }
            // optLong gives 0 when timestamp is missing.
            location.timestamp = locationOb.optLong("timestamp");
            JSONObject positionOb = locationOb.optJSONObject("position");
            if (positionOb != null) {
                location.position = new PositionFix(positionOb);
                // source comes only from position.source, so it stays null when there is no
                // position object.
                this.source = positionOb.optString("source");
            }
            JSONObject placeOb = locationOb.optJSONObject("place");
            if (placeOb != null) {
                Place place = new Place(placeOb);
                // With serviceMode 1 a place with a parent is split: for a place P whose parent is
                // Q, main becomes Q and sub becomes P, while a place without a parent becomes main
                // with no sub; any other mode keeps it whole in place.
                if (ConfigManager.getInstance().getOption().serviceMode == 1) {
                    if (place.parent != null) {
                        location.main = place.parent;
                        location.sub = place;
                    } else {
                        location.main = place;
                        location.sub = null;
                    }
                } else {
                    location.place = place;

                }
            }
            // main and sub are what makeJSONObject writes for scene mode, as in a cached result.
            JSONObject mainOb = locationOb.optJSONObject("main");
            // These keys are read after the place branch, so when present they replace whatever
            // main or sub that branch set.
            if (mainOb != null) {
                location.main = new Place(mainOb);
            }
            JSONObject subOb = locationOb.optJSONObject("sub");
            if (subOb != null) {
                location.sub = new Place(subOb);
            }
            JSONArray jsonArray = locationOb.optJSONArray("nearbyPlaces");
            // An empty or missing array leaves nearbyPlaces null rather than an empty list.
            if (jsonArray != null && jsonArray.length() > 0) {
                location.nearbyPlaces = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // An entry that is not a JSON object fails this cast; the catch below
                        // skips just that entry and the loop goes on.
                        JSONObject nearbyItem = (JSONObject) jsonArray.opt(i);
                        if (nearbyItem != null) {
                            NearbyPlace nearbyPlace = new NearbyPlace();
                            nearbyPlace.name = nearbyItem.optString("name");
                            nearbyPlace.type = nearbyItem.optString("type");


                            JSONArray categoriesArray = nearbyItem.optJSONArray("categories");
                            // Categories are built field by field; an entry without an id gets 0,
                            // and a null entry is skipped.
                            if (categoriesArray != null && categoriesArray.length() > 0) {
                                nearbyPlace.categories = new ArrayList<>();
                                for (int j = 0; j < categoriesArray.length(); j++) {
                                    JSONObject categoryOb = (JSONObject) categoriesArray.opt(j);
                                    if (categoryOb != null) {
                                        Category category = new Category();
                                        category.id = categoryOb.optInt("id", 0);
                                        category.name = categoryOb.optString("name");
                                        nearbyPlace.categories.add(category);
                                    }
                                }
                            }
                            JSONObject distanceOb = nearbyItem.optJSONObject("distance");
                            if (distanceOb != null) {
                                // Only distance.line is kept; optDouble returns NaN when that key
                                // is missing.
                                nearbyPlace.distance = distanceOb.optDouble("line");
                            }
                            location.nearbyPlaces.add(nearbyPlace);
                        }

                    } catch (Exception e) {

                    }
                }
            }

        }
        // Tags and events are read from the top level, not from location, and each stays null when
        // its array is missing or empty.
        JSONArray tagsArray = json.optJSONArray("tags");
        if (tagsArray != null && tagsArray.length() > 0) {
            tags = new ArrayList<>();
            for (int i = 0; i < tagsArray.length(); i++) {
                JSONObject tagOb = (JSONObject) tagsArray.opt(i);
                if (tagOb != null) {
                    IdName tag = new IdName(tagOb.optString("id"), tagOb.optString("name"));
                    tags.add(tag);
                }
            }
        }
        JSONArray eventsArray = json.optJSONArray("events");
        if (eventsArray != null && eventsArray.length() > 0) {
            events = new ArrayList<>();
            for (int i = 0; i < eventsArray.length(); i++) {
                JSONObject eventOb = (JSONObject) eventsArray.opt(i);
                if (eventOb != null) {
                    // Events are filled field by field with optString and optLong, so missing
                    // values become empty strings or 0.
                    UserEvent event = new UserEvent();
                    event.id = eventOb.optString("id");
                    event.name = eventOb.optString("name");
                    event.type = eventOb.optString("type");
                    event.timestamp = eventOb.optLong("timestamp");
                    event.startTime = eventOb.optLong("startTime");
                    event.endTime = eventOb.optLong("endTime");
                    events.add(event);
                }
            }
        }
    }

    /**
     * Rebuilds the JSON on each call through makeJSONObject.
     */
    public String toJsonString() {
        return makeJSONObject().toString();
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("id", id);
            // source is left out when null, as after reading JSON without a position object.
            obj.putOpt("source", source);
            obj.putOpt("tags", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(tags));
            obj.putOpt("events", JsonUtils.getJSONArrayFromMakeJSONObjectOrNull(events));
            obj.putOpt("location", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(location));
        } catch (JSONException e) {
        }
        return obj;
    }
}

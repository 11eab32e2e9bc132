/*
 * Represents one geofence event: the fence, an event type and a tag. The JSON constructors map the
 * detection strings enter, inside and exit to ENTER, STAY and OUT and the tag strings offline and
 * online to OFFLINE and ONLINE, and makeJSONObject maps them back the same way. toBase64 and
 * fromBase64 carry a whole trigger as Base64 text of the bytes SerializationUtil produces.
 */
package com.tallano.location.toolkit.model;

import android.text.TextUtils;
import android.util.Base64;

import java.io.Serializable;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.utils.SerializationUtil;

public class GeoFenceTrigger implements MakeJSONObject, Serializable {
    public GeoFenceEventType type;
    public GeoFence fence;
    public GeoFenceTag tag;

    public GeoFenceTrigger() {

    }

    /**
     * Throws JSONException when the text does not parse as a JSON object.
     */
    public GeoFenceTrigger(String object) throws JSONException {
        this(new JSONObject(object));
    }

    /**
     * jsonObject must be non-null; only the fence's id and name are read by this constructor.
     */
    public GeoFenceTrigger(JSONObject jsonObject) {

        JSONObject fenceJO = jsonObject.optJSONObject("geofence");
        if (fenceJO != null) {
            fence = new GeoFence();
            fence.id = fenceJO.optString("id");
            fence.name = fenceJO.optString("name");
        }
        String detection = jsonObject.optString("detection");
        // optString returns an empty string for a missing key, which matches no case and leaves
        // type null; any other unknown word does the same.
        switch (detection) {
            case "enter":
                type = GeoFenceEventType.ENTER;
                break;
            case "inside":
                type = GeoFenceEventType.STAY;
                break;
            case "exit":
                type = GeoFenceEventType.OUT;
                break;
        }

        String tag = jsonObject.optString("tag");
        // The tag is set only for exactly offline or online; anything else leaves it null.
        if (!TextUtils.isEmpty(tag)) {
            switch (tag) {
                case "offline":
                    this.tag = GeoFenceTag.OFFLINE;
                    break;
                case "online":
                    this.tag = GeoFenceTag.ONLINE;
                    break;

            }

        }

    }

    /**
     * Reads more fence fields (tenant, application, validTime) than the other constructor and
     * takes the tag from the argument instead of the JSON.
     */
    public GeoFenceTrigger(JSONObject jsonObject, GeoFenceTag tag) {

        JSONObject fenceJO = jsonObject.optJSONObject("geofence");
        if (fenceJO != null) {
            fence = new GeoFence();
            fence.id = fenceJO.optString("id");
            fence.name = fenceJO.optString("name");
            fence.tenant = fenceJO.optString("tenant");
            fence.application = fenceJO.optString("application");
            fence.validTime = fenceJO.optString("validTime");
        }
        String detection = jsonObject.optString("detection");
        switch (detection) {
            case "enter":
                type = GeoFenceEventType.ENTER;
                break;
            case "inside":
                type = GeoFenceEventType.STAY;
                break;
            case "exit":
                type = GeoFenceEventType.OUT;
                break;
        }
        this.tag = tag;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null fence, type or tag throws inside this try, and the catch then returns null
            // instead of a partial object.
            jsonObject.put("geofence", fence.makeJSONObject());
            switch (type) {
                case ENTER:
                    jsonObject.put("detection", "enter");
                    break;
                case STAY:
                    jsonObject.put("detection", "inside");
                    break;
                case OUT:
                    jsonObject.put("detection", "exit");
                    break;

            }
            switch (tag) {
                case OFFLINE:
                    jsonObject.put("tag", "offline");
                    break;
                case ONLINE:
                    jsonObject.put("tag", "online");
                    break;

            }
        } catch (Exception e) {
            return null;
        }

        return jsonObject;
    }

    public String toBase64() {
        byte[] bytes = SerializationUtil.toSerializable(this);
        if (bytes != null) {
            // Base64.DEFAULT inserts line breaks into the output; decoding with Base64.DEFAULT in
            // fromBase64 skips them again.
            byte[] encode = Base64.encode(bytes, Base64.DEFAULT);
            return new String(encode, Charset.defaultCharset());
        }
        // Returned when SerializationUtil gives back no bytes.
        return "";
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input; turning the bytes back
     * into an object is left to SerializationUtil.
     */
    public static GeoFenceTrigger fromBase64(String base64) {
        return SerializationUtil.getFromSerializableBytes(Base64.decode(base64, Base64.DEFAULT), GeoFenceTrigger.class);
    }
}

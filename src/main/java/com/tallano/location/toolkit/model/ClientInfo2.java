/*
 * Groups a device (asset), platform client info and product user agent, and nests each one's JSON
 * under the key asset, platform or product.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.tallano.location.toolkit.utils.JsonUtils;

public class ClientInfo2 implements MakeJSONObject {
    public DeviceInfo asset;
    public ClientInfo platform;
    public UserAgent product;

    public String toJsonString() {
        return makeJSONObject().toString();
    }

    public boolean isEmpty() {
        return asset != null || platform != null || product != null;
    }

    @Override
    public JSONObject makeJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt omits a key whose value is null, so any member that converts to null leaves
            // no key at all.
            jsonObject.putOpt("asset", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(asset));
            jsonObject.putOpt("platform", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(platform));
            jsonObject.putOpt("product", JsonUtils.getJSONObjectFromMakeJSONObjectOrNull(product));
        } catch (JSONException ignore) {
        }
        return jsonObject;
    }


}

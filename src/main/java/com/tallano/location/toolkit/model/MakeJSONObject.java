/*
 * Contract for model types that build their own org.json JSONObject.
 */
package com.tallano.location.toolkit.model;

import org.json.JSONObject;

public interface MakeJSONObject {

    /**
     * 创建这个对象对应的JSONObject对象
     */
    JSONObject makeJSONObject();
}

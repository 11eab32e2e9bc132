/*
 * One sensor's time window of fixed-point samples, with its name, rate and precision; it
 * serializes to a JSON object or its text. clone gives a copy whose values list is separate from
 * the original's.
 */
package com.tallano.location.toolkit.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorReading implements MakeJSONObject, ToJson, Cloneable {

    public String name;
    public int frequency;
    public int precision;
    public long startTime;
    public long endTime;
    public List<Integer> values;

    @Override
    public SensorReading clone() {
        SensorReading instance = new SensorReading();
        instance.name = this.name;
        instance.frequency = this.frequency;
        instance.precision = this.precision;
        instance.startTime = this.startTime;
        instance.endTime = this.endTime;
        instance.values = new ArrayList<Integer>();
        // values must be non-null here; Integer elements are immutable, so copying the list is
        // enough to make the clone independent.
        instance.values.addAll(this.values);
        return instance;
    }

    /**
     * 创建这个对象对应的Json字符串，如果有引用类型，依次叠加。
     */
    @Override
    public String toJsonString() {
        StringBuilder sb = new StringBuilder();
        JSONObject jObj = makeJSONObject();
        sb.append(jObj.toString());
        return sb.toString();
    }

    /**
     * 创建这个对象对应的JSONObject对象
     */
    @Override
    public JSONObject makeJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("name", name);
            obj.putOpt("frequency", frequency);
            obj.putOpt("precision", precision);
            obj.putOpt("startTime", startTime);
            obj.putOpt("endTime", endTime);
            JSONArray valuesArr = new JSONArray();
            // A null or empty list still writes "values" as an empty array; elements are written
            // in list order.
            if (values != null && values.size() > 0) {
                for (Integer param : values) {
                    valuesArr.put(param);
                }
            }
            obj.putOpt("values", valuesArr);
        } catch (JSONException e) {
        }
        return obj;
    }
}

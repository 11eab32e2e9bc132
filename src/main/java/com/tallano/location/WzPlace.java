/*
 * Holds one scene's id, name, category and type, plus a distance, built directly or from a JSON
 * object. The client tells scenes apart by comparing names. A scene built without arguments or
 * from JSON never has a null name.
 */
package com.tallano.location;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 场景信息
 */
public final class WzPlace implements Serializable {
    private String id = "";
    private String name = "";
    private int categoryId = 0;
    private String categoryName = "";
    private String type = "";
    private double distance;

    public WzPlace() {
    }

    /**
     * Missing keys give empty strings and zero. A null json throws inside the try, which leaves
     * the field defaults.
     */
    public WzPlace(JSONObject json) {
        try {
            this.id = json.optString("id");
            this.name = json.optString("name");
            this.categoryName = json.optString("categoryName");
            this.type = json.optString("type");
            this.categoryId = json.optInt("categoryId", 0);
            this.distance = json.optDouble("distance", 0);
        } catch (Throwable e) {
        }
    }

    /**
     * distance is not set here and stays 0. Any argument may be null, which overrides the
     * empty-string defaults.
     */
    public WzPlace(String id, String name, int categoryId, String categoryName, String type) {
        this.id = id;
        this.name = name;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.type = type;
    }

    /**
     * 获取场景id
     *
     * @return 场景id
     */
    public String getId() {
        return id;
    }

    /**
     * 获取场景名称
     *
     * @return 场景名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取场景类型Id
     *
     * @return 场景类型Id
     */
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * 获取场景类型名称
     *
     * @return 场景类型名称
     */
    public String getCategoryName() {
        return categoryName;
    }

    /**
     * 获取场景类型
     *
     * @return 场景类型
     */
    public String getType() {
        return type;
    }

    /**
     * 获取距离
     *
     * @return 距离
     */
    public double getDistance() {
        return distance;
    }
}

/*
 * Base for geofence shapes that keeps name, tenant, id, creation time and active hours in a
 * toolkit GeoFence model. Each getter and setter reads or writes that model directly. The
 * one-argument constructor adopts the caller's model, so later changes through either reference
 * are seen by both. Only the label type lives on the wrapper itself and is never stored in the
 * model.
 */
package com.tallano.location;

import android.text.TextUtils;

import com.tallano.location.toolkit.model.GeoFence;

/**
 * 电子围栏
 */
public abstract class WzGeoFence {

    /**
     * 电子围栏实体类
     */
    protected GeoFence geoFence;

    /**
     * 围栏类型
     */
    private String type;

    public WzGeoFence() {
        geoFence = new GeoFence();
    }

    public WzGeoFence(GeoFence geoFence) {
        this.geoFence = geoFence;
    }

    /**
     * 电子围栏的商户
     *
     * @return
     */
    public String getTenant() {
        return geoFence.tenant;
    }

    /**
     * 电子围栏的商户
     *
     * @param tenant
     */
    public void setTenant(String tenant) {
        this.geoFence.tenant = tenant;
    }

    /**
     * 围栏名称
     *
     * @return
     */
    public String getName() {
        return geoFence.name;
    }

    /**
     * 围栏名称
     *
     * @param name
     */
    public void setName(String name) {
        this.geoFence.name = name;
    }

    /**
     * 生效时段，生效数组，格式如10-18,取值区间（0-23）
     *
     * @return 返回生效时段
     */
    public String[] getActiveTime() {
        return geoFence.activeTime;
    }

    /**
     * 活跃时间， 24小时制 如`8-18` 代表早上8点到下午六点
     *
     * @param activeTime 设置活跃时间
     */
    public void setActiveTime(String[] activeTime) {
        // Every entry is checked before the array is stored, so one bad entry throws and leaves
        // the previous value in place. A null array fails in the loop with a NullPointerException.
        for (String active : activeTime) {
            checkSingleActiveTime(active);
        }
        this.geoFence.activeTime = activeTime;
    }

    /**
     * 检查单个生效时段是否合法
     *
     * @param activeTime 活跃时间
     */
    private void checkSingleActiveTime(String activeTime) {
        if (TextUtils.isEmpty(activeTime)) {
            throw new IllegalArgumentException("活跃时间为空");
        }

        // A trailing dash yields one part, because split drops trailing empty strings, so "8-"
        // fails here. "-5-3" splits into three parts and also fails.
        String[] timeArray = activeTime.split("-");
        if (timeArray.length != 2) {
            throw new IllegalArgumentException("活跃时间设置为 24小时制 如 `8-18` 代表早上8点到下午6点");
        }

        int start, end;
        try {
            start = Integer.parseInt(timeArray[0]);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("活跃时间设置为 24小时制 如 `8-18` 代表早上8点到下午6点");
        }
        if (start < 0 || start >= 24) {
            throw new IllegalArgumentException("活跃时间必须在0-23之间");
        }

        // Start may exceed end, so "22-6" passes. A non-numeric end throws NumberFormatException,
        // a subclass of IllegalArgumentException, carrying the parser's own message rather than
        // the ones above.
        end = Integer.parseInt(timeArray[1]);
        if (end < 0 || end >= 24) {
            throw new IllegalArgumentException("活跃时间必须在0-23之间");
        }
    }

    /**
     * 设置围栏带的标签类型
     *
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }


    /**
     * 获取围栏带的标签类型
     *
     * @return 返回标签类型
     */
    public String getType() {
        return type;
    }

    /**
     * 获取围栏id
     *
     * @return 返回围栏id
     */
    public String getFenceId() {
        return geoFence.id;
    }

    /**
     * 设置围栏id
     *
     * @param id 围栏id
     */
    public void setFenceId(String id) {
        geoFence.id = id;
    }

    public long getCreateTime() {
        return geoFence.createTime;
    }

    public void setCreateTime(long createTime) {
        geoFence.createTime = createTime;
    }
}

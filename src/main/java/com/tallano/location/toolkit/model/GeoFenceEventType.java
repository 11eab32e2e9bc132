package com.tallano.location.toolkit.model;

import java.io.Serializable;

/**
 * 地理事件类型
 *
 */

public enum GeoFenceEventType implements Serializable {
    /**
     * 进入
     */
    ENTER,
    /**
     * 离开
     */
    OUT,
    /**
     * 停留
     */
    STAY
}

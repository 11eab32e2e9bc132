package com.tallano.location.toolkit.model;

import java.io.Serializable;

/**
 * 围栏标记：离线还是在线
 *
 */

public enum GeoFenceTag implements Serializable {
    /**
     * 在线围栏
     */
    ONLINE,
    /**
     * 离线围栏
     */
    OFFLINE
}

package com.tallano.location;

/**
 * 围栏事件类型
 */
public enum WzGeoFenceEventType {
    /**
     * 进入围栏
     */
    ENTER,
    /**
     * 离开围栏
     */
    OUT,
    /**
     * 在围栏中
     */
    STAY,

    /**
     * 围栏创建成功
     */
    CREATED,
    /**
     * 围栏创建失败
     */
    CREATE_ERR
}

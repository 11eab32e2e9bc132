package com.tallano.location;

/**
 * 配置工作模式
 */
public class WzServiceMode {

    /**
     * 定位模式
     */
    public static int SERVICE_MODE_POSITION = 0;
    /**
     * 场景模式
     */
    public static int SERVICE_MODE_SENCE= 1;
    /**
     * geofence模式
     */
    public static int SERVICE_MODE_GEOFENCE = 2;

}

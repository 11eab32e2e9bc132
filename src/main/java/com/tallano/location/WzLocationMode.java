package com.tallano.location;

/**
 * 定位模式。
 */
public enum WzLocationMode {
	
    HIGHT_ACCURACY, // 高精度
    BATTERY_SAVING, // 节省电池
    /**
     * The last two constants have no comment.
     */
    DEVICE_SENSORS, // 仅设备传感器
    INDOORS_BE,
    NORMAL_MODE
}

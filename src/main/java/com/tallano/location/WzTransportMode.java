package com.tallano.location;

/**
 * 移动方式
 */
public enum WzTransportMode {

    /**
     * 自动识别移动
     */
    AUTO,

    /**
     * 驾驶
     */
    DRIVING,

    /**
     * 骑行
     */
    RIDING,

    /**
     * 步行
     */
    WALKING

}

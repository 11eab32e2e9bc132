/*
 * Tells whether a location fix came from a mock provider, using the platform's own flag on API 18
 * and later.
 */
package com.tallano.location.toolkit.detector;

import android.content.Context;
import android.location.Location;
import android.os.Build;

/**
 * 使用虚拟定位软件的检测
 */
public final class MockLocationChecker {
    private static final String TAG = MockLocationChecker.class.getSimpleName();

    private static boolean defaultMocking = false;

    /**
     * 是否为模拟位置
     *
     * @param location
     *            定位数据
     * @return true 为模拟位置，false 不是模拟位置
     */
    public static boolean getIsMocking(Location location, Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return location.isFromMockProvider();
        }

        // Older platforms offer no such flag, so the static default is returned; it starts as
        // false and nothing in this class changes it.
        return defaultMocking;
    }
}

/*
 * Decides whether a new Wi-Fi scan resembles the stored one. The setter keeps a map from MAC
 * address to signal strength. The check pairs each access point in the new scan with its stored
 * strength and compares their correlation against 0.8. Both methods lock the class, so the map is
 * never read while it is being replaced.
 */
package com.tallano.location.toolkit.utils;

import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Pearson correlation of signal strengths over the access points that a scan shares with the last
 * one.
 */
public class WifiSimilarityUtil {
    public static final double PEARSON_THRESHOLD = 0.8;
    public static final int MIN_SHARED_COUNT = 3;
    private static Map<String, Integer> lastObservation;

    public static synchronized void setLastSimilarityWifiObservation(Vector<WifiNetwork> observations) {
        if (observations == null) {
            lastObservation = null;
            return;
        }
        lastObservation = new HashMap<>();
        for (WifiNetwork network : observations) {
            // If a MAC appears twice, the later strength is kept.
            lastObservation.put(network.getMACAddress(), network.getSignalStrength());
        }
    }

    public static synchronized boolean isPearsonSimilarityWithLast(Vector<WifiNetwork> observations) {
        if (lastObservation == null || observations == null) {
            return false;
        }
        List<double[]> shared = new ArrayList<>();
        for (WifiNetwork network : observations) {
            Integer last = lastObservation.get(network.getMACAddress());
            if (last != null) {
                shared.add(new double[]{network.getSignalStrength(), last});
            }
        }
        // With fewer than three shared points the result is false, because two points with
        // differing values always correlate at exactly +1 or -1.
        if (shared.size() < MIN_SHARED_COUNT) {
            return false;
        }
        double meanX = 0, meanY = 0;
        for (double[] pair : shared) {
            meanX += pair[0] / shared.size();
            meanY += pair[1] / shared.size();
        }
        double covariance = 0, varianceX = 0, varianceY = 0;
        for (double[] pair : shared) {
            covariance += (pair[0] - meanX) * (pair[1] - meanY);
            varianceX += (pair[0] - meanX) * (pair[0] - meanX);
            varianceY += (pair[1] - meanY) * (pair[1] - meanY);
        }
        // Equal strengths on either side would make the denominator zero, so that case returns
        // false instead of dividing.
        if (varianceX == 0 || varianceY == 0) {
            return false;
        }
        // Example: new strengths -50, -60, -70 against stored -52, -61, -73 give means -60 and
        // -62, covariance 210 and variances 200 and 222. That makes r = 210 / 210.7 ≈ 0.997, which
        // is above 0.8.
        return covariance / Math.sqrt(varianceX * varianceY) >= PEARSON_THRESHOLD;
    }
}

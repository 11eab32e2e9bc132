/*
 * Checks the Pearson comparison of a Wi-Fi scan with the last stored scan, which is held
 * statically and reset to null before each test.
 */
package com.tallano.location.toolkit.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallano.location.toolkit.wifi.WifiNetwork;
import com.tallano.location.toolkit.wifi.WifiNetworkInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.Vector;

public class WifiSimilarityUtilTest {

    /**
     * The i-th level always gets the same address, so scans built here pair up access point by
     * access point.
     */
    private static Vector<WifiNetwork> scan(int... levels) {
        Vector<WifiNetwork> networks = new Vector<>();
        for (int i = 0; i < levels.length; i++) {
            networks.add(new WifiNetworkInfo("00:00:00:00:00:0" + i, levels[i]));
        }
        return networks;
    }

    @Before
    public void noLastScan() {
        WifiSimilarityUtil.setLastSimilarityWifiObservation(null);
    }

    @Test
    public void pearsonSimilarity() {
        assertFalse("no previous scan", WifiSimilarityUtil.isPearsonSimilarityWithLast(scan(-40, -60, -80, -70)));
        WifiSimilarityUtil.setLastSimilarityWifiObservation(scan(-40, -60, -80, -70));
        // Measured from their means, these levels and the stored ones give a Pearson coefficient
        // of about 0.99.
        assertTrue("same ranking, shifted levels", WifiSimilarityUtil.isPearsonSimilarityWithLast(scan(-45, -62, -85, -71)));
        // Measured from their means, these levels are the exact negatives of the stored scan's, a
        // coefficient of -1.
        assertFalse("reversed levels", WifiSimilarityUtil.isPearsonSimilarityWithLast(scan(-80, -60, -40, -50)));
    }
}

/*
 * Feeds hand-built fixes to the cascade LocationFilter and to a lone KalmanFilter. The checks are
 * that a steady walk passes, a sudden jump is rejected, and a fix repeating the last time is
 * refused without throwing off the estimate.
 */
package com.tallano.location.toolkit.filter;

import static org.junit.Assert.assertEquals;

import com.tallano.location.toolkit.model.LocationFix;

import org.junit.Test;

public class LocationFilterTest {

    /**
     * Builds a fix with time, latitude and longitude and a 10 m accuracy, with valid flags set for
     * exactly those four fields.
     */
    private static LocationFix fix(double time, double latitude, double longitude) {
        LocationFix fix = new LocationFix();
        fix.m_time = time;
        fix.m_lat = latitude;
        fix.m_lon = longitude;
        fix.m_pos_acc = 10;
        fix.m_validFields = LocationFix.VALID_LAT | LocationFix.VALID_LON | LocationFix.VALID_TIME | LocationFix.VALID_POS_ACC;
        return fix;
    }

    /**
     * The cascade filter as the service controllers build it.
     */
    private static LocationFilter cascadeFilter() {
        FilterSettings settings = new FilterSettings(new Thresholds(500.0, 35.0, 8.0), new Thresholds(50.0, 35.0, 4.0),
                new NoiseParameters(2.0, 5.0, 600.0), new NoiseParameters(0.1, 5.0, 600.0), 0.3, 5.0);
        LocationFilter filter = new LocationFilter(settings, 500.0, 8);
        filter.setCascadeFilterParams(500.0, 8, 0.3, 5.0);
        return filter;
    }

    @Test
    public void acceptsSteadyTrackAndRejectsJump() {
        LocationFilter filter = cascadeFilter();
        // walking north at about 1.1 m/s
        for (int i = 0; i < 5; i++) {
            // Each step adds 0.00001° of latitude, about 1.1 m, per time step of 1, which matches
            // the 1.1 m/s in the comment above.
            assertEquals("fix " + i, LocationFix.ERROR_NOERROR, filter.processLocationRecord(fix(100 + i, 31.23 + i * 0.00001, 121.48)).m_error);
        }
        // 5.5 km in one second
        assertEquals(LocationFix.ERROR_REJECT, filter.processLocationRecord(fix(105, 31.28, 121.48)).m_error);
    }

    @Test
    public void fixAtTheTimeOfTheLastLeavesTheKalmanStateAlone() {
        KalmanFilter filter = new KalmanFilter(new NoiseParameters(2.0, 5.0, 600.0));
        filter.ProcessRecord(fix(100, 31.23, 121.48), 500.0, 8);
        assertEquals(LocationFix.ERROR_INVALID_DATA, filter.ProcessRecord(fix(100, 31.23, 121.48), 500.0, 8).m_error);
        // The next fix, about 1 m further north, still comes out within 0.0001° of 31.23, so the
        // refused duplicate has not thrown the estimate off.
        LocationFix next = filter.ProcessRecord(fix(101, 31.23001, 121.48), 500.0, 8);
        assertEquals(31.23, next.m_lat, 0.0001);
        assertEquals(121.48, next.m_lon, 0.0001);
    }
}

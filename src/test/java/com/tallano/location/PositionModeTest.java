/*
 * Runs the location client in service mode 0 against the PositioningStub set up by SdkJobTest. It
 * feeds the client simulated Wi-Fi scans and GPS fixes through the host, then waits on the shared
 * locations and errors lists until the expected result or error code arrives. Tests that start
 * more than one client destroy the old one and call bindNewService before the next start, so each
 * check begins on a new client.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallano.location.example.RobolectricHost;
import com.tallano.location.toolkit.utils.CoordinateTransform;

import org.junit.Test;

import java.util.List;

/**
 * Position mode (service mode 0) through WzLocationClient, WzService and the stand-in server.
 */
public class PositionModeTest extends SdkJobTest {
    @Test
    public void firstScanGivesLocationWithAddressAndPlace() {
        start(option(0));
        scanFoodCourt();
        assertTrue(host.waitFor(() -> !locations.isEmpty(), 8000));
        WzLocation location = locations.get(0);
        assertEquals(31.2300, location.getLatitude(), 0.0002);
        assertEquals(121.4792, location.getLongitude(), 0.0002);
        assertEquals("Riverside Mall, 1 Riverside Road", location.getAddressDescription());
        assertEquals("Food Court", location.getPlace().getName());
        // The stub sorts nearby places by their rounded distance to each place's edge, with 0 when
        // the point is inside, so index 3 is the fourth nearest place in its data file.
        assertEquals("City Library", location.getNearbyPlaces().get(3).getName());
        assertEquals("Riverside", location.getBusinessAreas().get(0).getName());
    }

    @Test
    public void coordinateTypeConvertsThePoint() {
        double latitude = 31.2250;
        double longitude = 121.4700;
        // A 10 m fix that is not a mock is sent as gnss (ReadingsTest shows an 80 m fix is not),
        // and the stub prefers a gnss point over Wi-Fi, so every result in this loop is this point
        // converted.
        host.gpsFix(latitude, longitude, 10, false);
        // CoordinateTransform takes and returns longitude first, so each expected row swaps the
        // indexes to put latitude first; the rows follow types: GCJ-02, BD-09 derived from GCJ-02,
        // then the raw WGS-84 input.
        Double[] gcj = CoordinateTransform.wgs84ToGcj02(longitude, latitude);
        Double[] bd = CoordinateTransform.gcj02ToBd09(gcj[0], gcj[1]);
        double[][] expected = {{gcj[1], gcj[0]}, {bd[1], bd[0]}, {latitude, longitude}};
        String[] types = {"gcj02", "bd09", "wgs84"};
        for (int i = 0; i < types.length; i++) {
            locations.clear();
            host.bindNewService();
            WzLocationClientOption option = option(0);
            option.setCoordinateType(types[i]);
            start(option);
            host.wifiScan();
            assertTrue(types[i], host.waitFor(() -> !locations.isEmpty(), 8000));
            // 0.00002 degrees is about 2.2 m of latitude, so the wgs84 case also checks that the
            // GCJ-02 answer is turned back close to the input.
            assertEquals(types[i], expected[i][0], locations.get(0).getLatitude(), 0.00002);
            assertEquals(types[i], expected[i][1], locations.get(0).getLongitude(), 0.00002);
            destroyClient();
        }
    }

    @Test
    public void onceLocateGivesOneResultAndStops() {
        WzLocationClientOption option = option(0);
        option.setOnceLocate(true);
        option.setInterval(2000);
        start(option);
        scanFoodCourt();
        assertTrue(host.waitFor(() -> !locations.isEmpty(), 8000));
        // 4500 ms covers two 2000 ms intervals, so a client that kept locating would have
        // delivered a second result; the stub keeps sensor uploads in a separate list, so the
        // single recorded request is the only locate call.
        assertFalse(host.waitFor(() -> locations.size() > 1, 4500));
        assertEquals(1, stub.locateRequests().size());
    }

    @Test
    public void lastKnownLocationComesFromTheCache() {
        WzLocationClientOption option = option(0);
        option.setCoordinateType("wgs84");
        start(option);
        scanFoodCourt();
        assertTrue(host.waitFor(() -> !locations.isEmpty(), 8000));
        WzLocation delivered = locations.get(0);
        WzLocation last = client.getLastKnownLocation();
        assertEquals("cache", last.getSource());
        assertEquals(delivered.getLatitude(), last.getLatitude(), 1e-9);
        destroyClient();

        // A new client on the same app, never started, still returns the delivered location with
        // source "cache", so the value outlives the destroyed client.
        WzLocation persisted = new WzLocationClient(host.app, option).getLastKnownLocation();
        assertNotNull(persisted);
        assertEquals("cache", persisted.getSource());
        assertEquals(delivered.getLatitude(), persisted.getLatitude(), 1e-9);
        assertEquals(delivered.getLongitude(), persisted.getLongitude(), 1e-9);
        assertEquals(delivered.getAccuracy(), persisted.getAccuracy(), 1e-6);
        assertEquals("Food Court", persisted.getPlace().getName());
    }

    @Test
    public void errorsReachTheListener() {
        start(option(0));
        // The stub answers 404 when nothing in the request matches its data; with these unknown
        // addresses and no cell, the listener must get 1010.
        host.wifiScan(new Object[]{"66:66:66:66:66:01", -50}, new Object[]{"66:66:66:66:66:02", -60});
        assertTrue("unknown access points", host.waitFor(() -> errors.contains(1010), 8000));
        destroyClient();

        host.bindNewService();
        start(option(0));
        host.wifiScan();
        assertTrue("no reading", host.waitFor(() -> errors.contains(1005), 8000));
        destroyClient();

        host.bindNewService();
        // ServerSocket.getLocalPort keeps returning the bound port after close, so option(0) still
        // points the trace URL at the now closed port and the connection fails.
        stub.stop();
        start(option(0));
        scanFoodCourt();
        assertTrue("closed port", host.waitFor(() -> errors.contains(1009), 8000));
    }

    @Test
    public void missingAppKeyGives1008() {
        // This host gets a null app key and no privacy consent; errors is read right after
        // startLocation without waiting, so 1008 must be reported during that call, and only once.
        RobolectricHost noKey = new RobolectricHost(null);
        client = new WzLocationClient(noKey.app, option(0));
        client.startLocation(listener);
        assertEquals(List.of(1008), errors);
    }
}

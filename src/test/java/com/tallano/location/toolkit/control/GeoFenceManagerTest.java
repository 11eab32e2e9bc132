/*
 * Checks the static GeoFenceManager rules that decide when a round or polygon fence holds a point
 * and when its active hours let it count. It also checks how many fences the singleton will create
 * offline. The singleton is destroyed after each test so created fences don't reach the next one.
 */
package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallano.location.toolkit.model.GeoFence;
import com.tallano.location.toolkit.model.LineStringGeometry;
import com.tallano.location.toolkit.model.LngLatAlt;
import com.tallano.location.toolkit.model.PointGeometry;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class GeoFenceManagerTest {

    /**
     * Builds a round fence: one point geometry with pointRadius metres around it.
     */
    private static GeoFence round(double longitude, double latitude, int radius) {
        GeoFence fence = new GeoFence();
        fence.geometries = new ArrayList<>();
        fence.geometries.add(new PointGeometry(new LngLatAlt(longitude, latitude)));
        fence.pointRadius = radius;
        return fence;
    }

    @After
    public void clear() {
        GeoFenceManager.getInstance().destroy();
    }

    @Test
    public void roundFenceCountsUpToItsRadius() {
        // 0.001 degree of latitude is about 111.2 m
        GeoFence fence = round(121.48, 31.23, 112);
        // 31.231 is 0.001° north of the centre, about 111.2 m, so 112 m holds it and 111 m does
        // not; the pair checks the radius edge.
        assertTrue(GeoFenceManager.contains(fence, 121.48, 31.231));
        fence.pointRadius = 111;
        assertFalse(GeoFenceManager.contains(fence, 121.48, 31.231));
    }

    @Test
    public void polygonFenceCountsInsideItsRing() {
        GeoFence fence = new GeoFence();
        LineStringGeometry ring = new LineStringGeometry();
        // Builds a square from 121.0 to 121.2 east and 31.0 to 31.2 north, given as four corners
        // without repeating the first.
        ring.setCoordinates(Arrays.asList(new LngLatAlt(121.0, 31.0), new LngLatAlt(121.2, 31.0), new LngLatAlt(121.2, 31.2), new LngLatAlt(121.0, 31.2)));
        fence.geometries = new ArrayList<>();
        fence.geometries.add(ring);
        assertTrue(GeoFenceManager.contains(fence, 121.1, 31.1));
        assertFalse(GeoFenceManager.contains(fence, 121.3, 31.1));
    }

    @Test
    public void activeHoursLimitWhenAFenceCounts() {
        GeoFence fence = round(121.48, 31.23, 100);
        assertTrue("no hours set", GeoFenceManager.isActive(fence, 3));
        fence.activeTime = new String[]{"8-18"};
        assertTrue(GeoFenceManager.isActive(fence, 8));
        // The start hour counts and the end hour does not: 8 is active, 18 is not.
        assertFalse(GeoFenceManager.isActive(fence, 18));
        fence.activeTime = new String[]{"22-6"};
        // A start hour above the end hour wraps past midnight, so 2 falls inside 22-6 and 12 does
        // not.
        assertTrue("spans midnight", GeoFenceManager.isActive(fence, 2));
        assertFalse(GeoFenceManager.isActive(fence, 12));
    }

    @Test
    public void fenceCountIsLimited() {
        GeoFenceManager manager = GeoFenceManager.getInstance();
        for (int i = 0; i < GeoFenceManager.MAX_FENCE_COUNT; i++) {
            assertFalse(manager.tryOfflineCreateFence(round(121.48, 31.23, 100)).isEmpty());
        }
        // One fence past MAX_FENCE_COUNT gets an empty id, and the count stays at the maximum.
        assertEquals("", manager.tryOfflineCreateFence(round(121.48, 31.23, 100)));
        assertEquals(GeoFenceManager.MAX_FENCE_COUNT, manager.getAllFence().size());
    }
}

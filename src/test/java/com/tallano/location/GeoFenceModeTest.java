/*
 * Drives geofence mode end to end: fences are added through a client, events are collected from
 * its listener, and simulated Wi-Fi scans move the device in and out of fences. The helper created
 * waits for confirmation and returns the new fence's id. The tests check event order, the fence
 * fields read back, deletion, persistence into a new client, and the errors for refused fences.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallano.location.example.RobolectricHost;
import com.tallano.location.toolkit.control.GeoFenceManager;
import com.tallano.location.toolkit.model.GeoFence;

import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Geofence mode (service mode 2) through WzLocationClient, WzService and the stand-in server.
 */
public class GeoFenceModeTest extends SdkJobTest {
    private final List<WzGeoFenceEvent> events = new CopyOnWriteArrayList<>();

    @Before
    public void createClient() {
        client = newClient();
    }

    private WzLocationClient newClient() {
        WzLocationClient newClient = new WzLocationClient(host.app, option(2));
        // Events arrive in batches; addAll keeps their arrival order, which later assertions index
        // into.
        newClient.setGeoFenceEventListener(events::addAll);
        return newClient;
    }

    private boolean hasEvent(WzGeoFenceEventType type, String fenceId) {
        return events.stream().anyMatch(e -> e.getEventType() == type && (fenceId == null || fenceId.equals(e.getFenceId())));
    }

    private String created() {
        assertTrue(host.waitFor(() -> hasEvent(WzGeoFenceEventType.CREATED, null), 12000));
        // The id comes from the first event, so CREATED must be the first event since the last
        // clear; clearing puts the next fence's event at index 0 again.
        String id = events.get(0).getFenceId();
        events.clear();
        return id;
    }

    @Test
    public void fencesGiveEnterStayAndOutAndStopAfterDelete() {
        WzRoundGeoFence mall = new WzRoundGeoFence(new WzLatLng(31.2300, 121.4800), 150);
        mall.setName("mall");
        client.addRoundGeoFence(mall);
        String mallId = created();
        client.addPolygonGeoFence(new WzPolygonGeoFence(Arrays.asList(new WzLatLng(31.2390, 121.4990),
                new WzLatLng(31.2390, 121.5010), new WzLatLng(31.2410, 121.5010), new WzLatLng(31.2410, 121.4990))));
        String libraryId = created();
        List<WzGeoFence> all = client.getAllGeoFence();
        // Fences come back in the order they were added: index 0 is the round mall fence and index
        // 1 is the four-corner polygon.
        assertEquals(150, ((WzRoundGeoFence) all.get(0)).getRadius());
        assertEquals(4, ((WzPolygonGeoFence) all.get(1)).getLatLngList().size());

        client.startLocation(listener);
        scanFoodCourt();
        assertTrue(host.waitFor(() -> hasEvent(WzGeoFenceEventType.STAY, mallId), 8000));
        // STAY was awaited, yet ENTER sits at index 0, so entering is reported before staying, and
        // the event carries the fence's name and centre.
        WzGeoFenceEvent enter = events.get(0);
        assertEquals(WzGeoFenceEventType.ENTER, enter.getEventType());
        assertEquals("mall", enter.getName());
        assertEquals(31.2300, ((WzRoundGeoFence) enter.getGeoFence()).getCenter().getLatitude(), 1e-6);

        host.wifiScan(new Object[]{"00:11:22:33:44:31", -50}, new Object[]{"00:11:22:33:44:32", -60});
        assertTrue(host.waitFor(() -> hasEvent(WzGeoFenceEventType.OUT, mallId) && hasEvent(WzGeoFenceEventType.ENTER, libraryId), 8000));

        client.deleteGeoFence(libraryId);
        events.clear();
        // This only waits for events to accumulate; the point is that none of them is a STAY for
        // the deleted fence.
        host.waitFor(() -> events.size() > 2, 4500);
        assertFalse(hasEvent(WzGeoFenceEventType.STAY, libraryId));
        host.destroy(client);

        client = newClient();
        // A new client sees the one remaining fence, so fences outlive the destroyed client and
        // the deletion was kept.
        assertEquals(1, client.getAllGeoFence().size());
    }

    @Test
    public void refusedFencesGiveCreateError() {
        client.addPolygonGeoFence(new WzPolygonGeoFence(Arrays.asList(new WzLatLng(31.2390, 121.4990), new WzLatLng(31.2390, 121.5010))));
        client.addRoundGeoFence(new WzRoundGeoFence(new WzLatLng(31.2300, 121.4800), 0));
        // Fills the manager to its limit directly, so the next valid fence is refused on the count
        // alone.
        for (int i = 0; i < GeoFenceManager.MAX_FENCE_COUNT; i++) {
            GeoFenceManager.getInstance().tryOfflineCreateFence(new GeoFence());
        }
        client.addRoundGeoFence(new WzRoundGeoFence(new WzLatLng(31.2300, 121.4800), 100));
        assertTrue(host.waitFor(() -> events.size() == 3, 8000));
        // Errors arrive in call order: the two-point polygon, then the zero radius, then the fence
        // over the limit.
        assertEquals("创建多边形围栏至少有3个点", events.get(0).getMessage());
        assertEquals("创建圆形围栏半径大于0", events.get(1).getMessage());
        assertEquals("创建了过多围栏", events.get(2).getMessage());
        for (WzGeoFenceEvent event : events) {
            assertEquals(WzGeoFenceEventType.CREATE_ERR, event.getEventType());
        }

        WzLocationClient noKey = new WzLocationClient(new RobolectricHost(null).app);
        noKey.setGeoFenceEventListener(events::addAll);
        noKey.addRoundGeoFence(new WzRoundGeoFence(new WzLatLng(31.2300, 121.4800), 100));
        // This is checked without waiting, so the refusal is already in the list when
        // addRoundGeoFence returns.
        assertEquals(WzGeoFenceEventType.CREATE_ERR, events.get(3).getEventType());
    }
}

/*
 * Runs the client in service mode 1 with a scene listener that records each enter and leave event
 * as a string, then moves the device through Wi-Fi scans that the stub places in and out of the
 * mall's scenes. A second scan close to the first is checked against the stub's request count, to
 * show the client answered it without asking the server.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scene mode (service mode 1) through WzLocationClient, WzService and the stand-in server.
 */
public class SceneModeTest extends SdkJobTest {
    /**
     * Holds each event as "enter main/sub", with "-" for no sub-scene, or as "leave name"; like
     * the base class's lists, it is read by waitFor while callbacks append to it.
     */
    private final List<String> scenes = new CopyOnWriteArrayList<>();

    @Before
    public void startSceneMode() {
        client = new WzLocationClient(host.app, option(1));
        client.setSceneListener(new WzSceneListener() {
            @Override
            public void onEnter(WzLocation location, WzPlace mainScene, WzPlace subScene) {
                scenes.add("enter " + mainScene.getName() + "/" + (subScene == null ? "-" : subScene.getName()));
            }

            @Override
            public void onLeave(WzLocation location, WzPlace scene) {
                scenes.add("leave " + scene.getName());
            }
        });
        client.startLocation(listener);
    }

    @Test
    public void walkingAcrossTheMallEntersAndLeavesItsScenes() {
        host.wifiScan(new Object[]{"00:11:22:33:44:41", -50}, new Object[]{"00:11:22:33:44:42", -60});
        assertTrue(host.waitFor(() -> !locations.isEmpty(), 8000));
        // This scan yields a location but no scene event.
        assertTrue(scenes.isEmpty());

        scanFoodCourt();
        // Entering the food court reports the mall first with no sub-scene, then the mall with
        // Food Court.
        assertTrue(host.waitFor(() -> scenes.size() == 2, 8000));
        host.wifiScan(new Object[]{"00:11:22:33:44:11", -50}, new Object[]{"00:11:22:33:44:12", -60}, new Object[]{"00:11:22:33:44:13", -55});
        assertTrue(host.waitFor(() -> scenes.size() == 4, 8000));
        host.wifiScan(new Object[]{"00:11:22:33:44:41", -50}, new Object[]{"00:11:22:33:44:42", -60});
        assertTrue(host.waitFor(() -> scenes.size() == 6, 8000));
        assertEquals(List.of("enter Riverside Mall/-", "enter Riverside Mall/Food Court",
                "leave Food Court", "enter Riverside Mall/Cinema",
                "leave Cinema", "leave Riverside Mall"), scenes);
    }

    @Test
    public void similarScanIsAnsweredFromTheCache() {
        scanFoodCourt();
        assertTrue(host.waitFor(() -> !locations.isEmpty(), 8000));
        // The same three access points as scanFoodCourt with levels 2, 3 and 1 dB weaker; the stub
        // still records one request, so the second location comes from the cache.
        host.wifiScan(new Object[]{"00:11:22:33:44:01", -52}, new Object[]{"00:11:22:33:44:02", -63}, new Object[]{"00:11:22:33:44:03", -56});
        assertTrue(host.waitFor(() -> locations.size() >= 2, 8000));
        assertEquals(1, stub.locateRequests().size());
        assertEquals("Food Court", locations.get(1).getSubScene().getName());
        destroyClient();

        WzLocation persisted = new WzLocationClient(host.app, option(1)).getLastKnownLocation();
        assertEquals("Riverside Mall", persisted.getMainScene().getName());
        assertEquals("Food Court", persisted.getSubScene().getName());
    }
}

package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallano.location.example.RobolectricHost;
import com.tallano.location.stub.PositioningStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device's Bluetooth and GPS readings as they reach the request that the server receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingsTest {
    private PositioningStub stub;
    private RobolectricHost host;
    private WzLocationClient client;
    private final List<Integer> errors = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        stub = new PositioningStub();
        host = new RobolectricHost("test-app-key");
        host.agreePrivacy();
        host.noCell();
    }

    @After
    public void tearDown() {
        host.destroy(client);
        stub.stop();
    }

    private void start() {
        WzLocationClientOption option = new WzLocationClientOption();
        option.setTraceUrl(stub.traceUrl());
        option.setInterval(2000);
        client = new WzLocationClient(host.app, option);
        client.startLocation(new WzLocationListener() {
            @Override
            public void onLocationReceived(WzLocation location) {
            }

            @Override
            public void onLocationError(WzException e) {
                errors.add(e.getErrorCode());
            }
        });
    }

    private void scanFoodCourt() {
        host.wifiScan(new Object[]{"00:11:22:33:44:01", -50}, new Object[]{"00:11:22:33:44:02", -60}, new Object[]{"00:11:22:33:44:03", -55});
    }

    private JSONObject lastRequest() {
        List<JSONObject> requests = stub.locateRequests();
        return requests.get(requests.size() - 1).optJSONObject("location");
    }

    @Test
    public void bluetoothReadingsAreSmoothedAndExpire() throws Exception {
        start();
        scanFoodCourt();
        // discovery runs once the service has started
        assertTrue(host.waitFor(() -> !stub.locateRequests().isEmpty(), 8000));
        host.bluetoothFound("AA:BB:CC:DD:EE:01", (short) -60);
        host.bluetoothFound("AA:BB:CC:DD:EE:01", (short) -70);
        assertTrue(host.waitFor(() -> lastRequest().optJSONArray("bluetooths").length() == 1, 8000));
        JSONObject bluetooth = lastRequest().getJSONArray("bluetooths").getJSONObject(0);
        assertEquals("AA:BB:CC:DD:EE:01", bluetooth.getString("macAddress"));
        assertEquals(-63, bluetooth.getInt("signalStrength"));

        assertTrue("a reading 3000 ms old is dropped", host.waitFor(() -> {
            JSONArray bluetooths = lastRequest().optJSONArray("bluetooths");
            return bluetooths == null || bluetooths.length() == 0;
        }, 8000));
    }

    @Test
    public void accurateGpsFixReachesGnssAndMockFixGives1006() throws Exception {
        host.gpsFix(31.2250, 121.4700, 80, false);
        start();
        scanFoodCourt();
        assertTrue(host.waitFor(() -> !stub.locateRequests().isEmpty(), 8000));
        assertFalse("80 m is too coarse", lastRequest().has("gnss"));

        host.gpsFix(31.2250, 121.4700, 10, false);
        int seen = stub.locateRequests().size();
        assertTrue(host.waitFor(() -> stub.locateRequests().size() > seen, 5000));
        assertEquals(31.2250, lastRequest().getJSONObject("gnss").getJSONObject("point").getDouble("latitude"), 1e-9);
        assertFalse(errors.contains(1006));

        host.gpsFix(31.2250, 121.4700, 10, true);
        assertTrue(host.waitFor(() -> errors.contains(1006), 5000));
    }
}

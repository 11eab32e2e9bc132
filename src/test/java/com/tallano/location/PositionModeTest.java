package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallano.location.example.RobolectricHost;
import com.tallano.location.stub.PositioningStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PositionModeTest {
    private PositioningStub stub;
    private RobolectricHost host;
    private WzLocationClient client;
    private final List<WzLocation> locations = new CopyOnWriteArrayList<>();
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private final WzLocationListener listener = new WzLocationListener() {
        @Override
        public void onLocationReceived(WzLocation location) {
            locations.add(location);
        }

        @Override
        public void onLocationError(WzException e) {
            errors.add(e.getErrorCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        stub = new PositioningStub();
        host = new RobolectricHost("test-app-key");
        host.agreePrivacy();
    }

    @After
    public void tearDown() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
        }
        stub.stop();
    }

    private WzLocationClientOption option() {
        WzLocationClientOption option = new WzLocationClientOption();
        option.setTraceUrl(stub.traceUrl());
        return option;
    }

    @Test
    public void firstScanGivesLocationWithAddressAndPlace() {
        client = new WzLocationClient(host.app, option());
        client.startLocation(listener);
        host.noCell();
        host.wifiScan(new Object[]{"00:11:22:33:44:01", -50}, new Object[]{"00:11:22:33:44:02", -60}, new Object[]{"00:11:22:33:44:03", -55});
        assertTrue(host.waitFor(() -> !locations.isEmpty(), 8000));
        WzLocation location = locations.get(0);
        assertEquals(31.2300, location.getLatitude(), 0.0005);
        assertEquals(121.4792, location.getLongitude(), 0.0005);
        assertEquals("Riverside Mall, 1 Riverside Road", location.getAddressDescription());
    }
}

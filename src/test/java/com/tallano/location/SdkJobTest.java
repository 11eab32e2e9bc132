/*
 * Each test gets a new PositioningStub on its own loopback port and a new RobolectricHost, and
 * option() points the client's trace URL at that stub, so every request goes to it. Callbacks land
 * in locations and errors, which tests wait on with host.waitFor; destroyClient releases the
 * client both mid-test and in tearDown.
 */
package com.tallano.location;

import com.tallano.location.example.RobolectricHost;
import com.tallano.location.stub.PositioningStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the job tests share: the stand-in server, a host whose app has its key and the user's
 * consent, and the client under test with a listener that keeps what arrives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkJobTest {
    protected PositioningStub stub;
    protected RobolectricHost host;
    protected WzLocationClient client;
    /**
     * CopyOnWriteArrayList lets waitFor conditions read these lists while callbacks append to
     * them.
     */
    protected final List<WzLocation> locations = new CopyOnWriteArrayList<>();
    protected final List<Integer> errors = new CopyOnWriteArrayList<>();
    protected final WzLocationListener listener = new WzLocationListener() {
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
    public void setUpHost() throws Exception {
        stub = new PositioningStub();
        host = new RobolectricHost("test-app-key");
        host.agreePrivacy();
        host.noCell();
    }

    @After
    public void tearDownHost() {
        destroyClient();
        MapsInitializer.setLogEnabled(false);
        // A test may have stopped the stub already; closing a closed ServerSocket does nothing,
        // and stop ignores IOException.
        stub.stop();
    }

    protected void destroyClient() {
        // The null check lets a test destroy the client itself before tearDown without a second
        // destroy.
        if (client != null) {
            host.destroy(client);
            client = null;
        }
    }

    protected WzLocationClientOption option(int serviceMode) {
        WzLocationClientOption option = new WzLocationClientOption();
        option.setTraceUrl(stub.traceUrl());
        option.setServiceMode(serviceMode);
        // Every job test asks for a location every 2000 ms unless it sets another interval.
        option.setInterval(2000);
        return option;
    }

    protected void start(WzLocationClientOption option) {
        client = new WzLocationClient(host.app, option);
        client.startLocation(listener);
    }

    protected void scanFoodCourt() {
        // The three access points that the tests expect to locate in the Food Court; SceneModeTest
        // also scans them with shifted levels.
        host.wifiScan(new Object[]{"00:11:22:33:44:01", -50}, new Object[]{"00:11:22:33:44:02", -60}, new Object[]{"00:11:22:33:44:03", -55});
    }
}

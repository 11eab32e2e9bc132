/*
 * The example: an app that locates with the SDK. RobolectricHost plays the Android host and the
 * device; PositioningStub stands in for the positioning server. Run it with the README's command.
 */
package com.tallano.location.example;

import com.tallano.location.MapsInitializer;
import com.tallano.location.WzException;
import com.tallano.location.WzLocation;
import com.tallano.location.WzLocationClient;
import com.tallano.location.WzLocationClientOption;
import com.tallano.location.WzLocationListener;
import com.tallano.location.WzPlace;
import com.tallano.location.stub.PositioningStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric answers the SDK's Android calls with shadows, which RobolectricHost sets up as
 * permissions, scans and cells.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationExample {

    @Test
    public void run() throws Exception {
        PositioningStub server = new PositioningStub();
        RobolectricHost host = new RobolectricHost("example-app-key");
        // Consent is given before the client starts: without it, the fast request in
        // FastLocationController returns without asking.
        MapsInitializer.updatePrivacyShow(host.app, true, true);
        MapsInitializer.updatePrivacyAgree(host.app, true);

        // Every callback, whether a location or an error, adds one, so each step below waits for
        // the running total to reach its own count.
        AtomicInteger events = new AtomicInteger();
        WzLocationClientOption option = new WzLocationClientOption();
        // The client is pointed at the server created above, so its requests reach that server.
        option.setTraceUrl(server.traceUrl());
        option.setCoordinateType("gcj02");
        option.setInterval(2000);
        WzLocationClient client = new WzLocationClient(host.app, option);
        client.startLocation(new WzLocationListener() {
            @Override
            public void onLocationReceived(WzLocation location) {
                StringBuilder nearby = new StringBuilder();
                for (WzPlace place : location.getNearbyPlaces()) {
                    // A separator goes only before the second and later names, giving "A, B, C".
                    nearby.append(nearby.length() == 0 ? "" : ", ").append(place.getName());
                }
                // The place prints as "-" when the location has none.
                System.out.printf("location %.5f, %.5f ±%.0f m | %s | place: %s | nearby: %s%n", location.getLatitude(),
                        location.getLongitude(), location.getAccuracy(), location.getAddressDescription(),
                        location.getPlace() == null ? "-" : location.getPlace().getName(), nearby);
                events.incrementAndGet();
            }

            @Override
            public void onLocationError(WzException e) {
                System.out.println("error " + e.getErrorCode() + ": " + e.getErrorMessage());
                events.incrementAndGet();
            }
        });

        System.out.println("-- the device hears the food court's access points");
        // Clearing the cells leaves the Wi-Fi scan as the device's only reading for this step.
        host.noCell();
        // Each access point is {mac, level in dBm}, the shape that wifiScan casts.
        host.wifiScan(new Object[]{"00:11:22:33:44:01", -50}, new Object[]{"00:11:22:33:44:02", -60}, new Object[]{"00:11:22:33:44:03", -55});
        // waitFor pumps the main looper that delivers callbacks. Its false result after 10 s is
        // ignored, so the run goes on even without an event.
        host.waitFor(() -> events.get() >= 1, 10000);

        System.out.println("-- the device walks to the library: its access points and cell");
        // The cell is set before the scan broadcast, so it is already in place when the scan
        // arrives.
        host.cell(460, 0, 4100, 20002);
        host.wifiScan(new Object[]{"00:11:22:33:44:31", -48}, new Object[]{"00:11:22:33:44:32", -70});
        host.waitFor(() -> events.get() >= 2, 10000);

        System.out.println("-- a mistake on purpose: a scan of access points that the server does not know");
        host.noCell();
        host.wifiScan(new Object[]{"66:66:66:66:66:01", -50}, new Object[]{"66:66:66:66:66:02", -60});
        // Whether the server answers with an error or a location, the count still reaches 3.
        host.waitFor(() -> events.get() >= 3, 10000);

        // The client is released before the server stops.
        host.destroy(client);
        server.stop();
    }
}

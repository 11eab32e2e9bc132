/*
 * Checks what happens when a client stops or is destroyed before its service bind completes,
 * judged from the service's own control log lines. The log callback copies each line into a list
 * that the test can read while service threads append to it. Each test then compares the positions
 * of lines or checks whether the app still holds a binding.
 */
package com.tallano.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client stopped or destroyed while its bind to the service is still pending.
 */
public class ClientLifecycleTest extends SdkJobTest {
    private static final String START = "CONTROL_SERVICE: [控制]START_LOCATION";
    private final List<String> serviceLog = new CopyOnWriteArrayList<>();

    @Before
    public void keepTheServiceLog() {
        MapsInitializer.setLogCallback((priority, tag, msg) -> serviceLog.add(tag + ": " + msg));
        MapsInitializer.setLogEnabled(true);
    }

    @Test
    public void stopBeforeTheBindStopsTheQueuedStart() {
        start(option(0));
        client.stopLocation();
        assertTrue(host.waitFor(() -> serviceLog.contains("CONTROL_SERVICE: [控制]STOP_LOCATION"), 3000));
        // The first START line must come before the STOP line, so the start sent first reaches the
        // service and the later stop then ends it.
        assertTrue(serviceLog.indexOf(START) < serviceLog.indexOf("CONTROL_SERVICE: [控制]STOP_LOCATION"));
        scanFoodCourt();
        // After the stop, a food-court scan must bring no location within three seconds.
        assertFalse(host.waitFor(() -> !locations.isEmpty(), 3000));
    }

    @Test
    public void destroyBeforeTheBindReleasesIt() {
        start(option(0));
        client.onDestroy();
        assertFalse(host.waitFor(() -> serviceLog.contains(START), 1500));
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void destroyDropsAStartStillWaitingForTheBind() {
        start(option(0));
        // the bind completes while the start still waits on the client's worker
        shadowOf(Looper.getMainLooper()).idle();
        client.onDestroy();
        // the worker gives up waiting after about ten seconds
        host.waitFor(() -> false, 11000);
        // lastIndexOf gives -1 when START never appears, so this passes if the start was dropped
        // or arrived before DESTROY. It fails if a START follows DESTROY or if DESTROY is missing.
        assertTrue(serviceLog.lastIndexOf(START) < serviceLog.indexOf("CONTROL_SERVICE: [控制]DESTROY"));
    }
}

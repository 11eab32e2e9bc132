/*
 * Exercises service features outside the three modes. Most tests go through a full client and the
 * stub server, and two drive a service that Robolectric binds directly, using raw messages. Most
 * tests count what the stub received (locate requests, reports, sensor uploads) and wait with
 * timeouts. A failing assertFalse after a wait therefore means something arrived that should not
 * have. Tests that need a second client destroy the earlier one and bind a fresh service first.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The options and service messages beside the three modes: fast location, report host, sensor
 * upload, screen state, privacy gate and log switch.
 */
public class OptionsTest extends SdkJobTest {
    private void locateOnce(WzLocationClientOption option) {
        // Cleared first so that the wait below sees only this start's result.
        locations.clear();
        start(option);
        scanFoodCourt();
        assertTrue(host.waitFor(() -> !locations.isEmpty(), 8000));
    }

    @Test
    public void fastLocationArrivesFirstAndIsCached() throws Exception {
        locateOnce(option(0));
        destroyClient();

        String[] firstIds = new String[2];
        for (int run = 0; run < 2; run++) {
            locations.clear();
            host.bindNewService();
            WzLocationClientOption option = option(0);
            option.setFastLocation(true);
            start(option);
            assertTrue(host.waitFor(() -> !locations.isEmpty(), 3000));
            // The first result of each run is the fast one; its id is compared across runs and
            // with the server request below.
            firstIds[run] = locations.get(0).getId();
            // the regular answer follows, so the client's start has reached the service
            assertTrue(host.waitFor(() -> locations.size() > 1, 8000));
            destroyClient();
        }
        List<JSONObject> fastRequests = new ArrayList<>();
        for (JSONObject request : stub.locateRequests()) {
            if ("WzLocation".equals(request.getJSONObject("product").optString("name"))) {
                fastRequests.add(request);
            }
        }
        // Only requests whose product name is "WzLocation" count here. Exactly one means the first
        // run asked the server and the second run took the cached answer, whose id matches the
        // first.
        assertEquals("the second start is answered from the cache", 1, fastRequests.size());
        assertEquals(fastRequests.get(0).getString("id"), firstIds[0]);
        assertEquals(firstIds[0], firstIds[1]);
    }

    @Test
    public void reportHostReceivesEachResult() throws Exception {
        locateOnce(option(0));
        // Without a report host, nothing is posted within a second.
        assertFalse(host.waitFor(() -> !stub.reports().isEmpty(), 1000));
        destroyClient();

        host.bindNewService();
        WzLocationClientOption option = option(0);
        option.setReportHost(stub.reportUrl());
        locateOnce(option);
        assertTrue(host.waitFor(() -> !stub.reports().isEmpty(), 3000));
        JSONObject point = stub.reports().get(0).getJSONObject("location").getJSONObject("position").getJSONObject("point");
        // The reported point's latitude must equal the first delivered location to within 1e-6
        // degrees.
        assertEquals(locations.get(0).getLatitude(), point.getDouble("latitude"), 1e-6);
    }

    /** A service bound directly, with INIT and the position-mode option sent. */
    private Messenger serviceWithOption() throws RemoteException {
        // Builds and creates the service, then wraps the binder from onBind in a Messenger so the
        // test can send what codes as a client would.
        Messenger service = new Messenger(Robolectric.buildService(WzService.class).create().get().onBind(new Intent()));
        service.send(Message.obtain(null, 1));
        service.send(Message.obtain(null, 7, option(0).toBundle()));
        return service;
    }

    @Test
    public void sensorMessagesRecordAndUploadATrack() throws Exception {
        Messenger service = serviceWithOption();
        service.send(Message.obtain(null, 9));
        Thread.sleep(500);
        host.accelerometer(1.5f, -2.25f, 9.81f);
        Thread.sleep(300);
        // Nothing is uploaded while recording; the upload follows only message 10.
        assertTrue(stub.sensorUploads().isEmpty());
        service.send(Message.obtain(null, 10));
        assertTrue(host.waitFor(() -> !stub.sensorUploads().isEmpty(), 3000));
        JSONObject track = stub.sensorUploads().get(0).getJSONArray("sensorDatas").getJSONObject(0);
        assertEquals("accelerometer", track.getString("name"));
        JSONArray values = track.getJSONArray("values");
        // The newest sample is the last three values, in the order x, y, z.
        int last = values.length() - 3;
        // the recorder keeps each axis in units of g at four decimals
        assertEquals((int) (1.5f * 10000 / 9.81f), values.getInt(last));
        assertEquals((int) (-2.25f * 10000 / 9.81f), values.getInt(last + 1));
        assertEquals((int) (9.81f * 10000 / 9.81f), values.getInt(last + 2));
        service.send(Message.obtain(null, 6));
        host.awaitRelease();
    }

    @Test
    public void optionMessageWithoutItsOptionKeepsTheLastOne() throws Exception {
        Messenger service = serviceWithOption();
        service.send(Message.obtain(null, 3));
        // An option message with an empty bundle carries no option; a locate request still
        // reaching the stub shows that the service kept the option sent earlier.
        service.send(Message.obtain(null, 7, new Bundle()));
        service.send(Message.obtain(null, 2));
        scanFoodCourt();
        assertTrue(host.waitFor(() -> !stub.locateRequests().isEmpty(), 8000));
        service.send(Message.obtain(null, 6));
        host.awaitRelease();
    }

    @Test
    public void screenOffPausesAClientAfterAnEarlierOneIsDestroyed() {
        locateOnce(option(0));
        destroyClient();

        host.bindNewService();
        locateOnce(option(0));
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        int seen = stub.locateRequests().size();
        // After screen off, no new request may appear for 4.5 s; after screen on, requests must
        // resume within 8 s.
        assertFalse(host.waitFor(() -> stub.locateRequests().size() > seen, 4500));
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(host.waitFor(() -> stub.locateRequests().size() > seen, 8000));
    }

    @Test
    public void noRequestReachesTheServerBeforeConsent() {
        MapsInitializer.updatePrivacyAgree(host.app, false);
        start(option(0));
        scanFoodCourt();
        // Before consent, the start and scan produce neither a location nor a server request.
        assertFalse(host.waitFor(() -> !locations.isEmpty(), 3000));
        assertTrue(stub.locateRequests().isEmpty());
        assertFalse(MapsInitializer.getPrivacyAgree(host.app));

        host.agreePrivacy();
        assertTrue(MapsInitializer.getPrivacyAgree(host.app));
        assertTrue(host.waitFor(() -> !locations.isEmpty(), 5000));
        // After agreeing, the earlier start is served without being restarted, with exactly one
        // server request.
        assertEquals(1, stub.locateRequests().size());
    }

    @Test
    public void logCallbackReceivesLinesOnlyWhileEnabled() {
        List<String> lines = new CopyOnWriteArrayList<>();
        MapsInitializer.setLogCallback((priority, tag, msg) -> lines.add(tag + ": " + msg));
        MapsInitializer.setLogEnabled(false);
        assertFalse(MapsInitializer.isLogEnabled());
        locateOnce(option(0));
        // With logging off, a full locate must send no line to the callback.
        assertTrue(lines.isEmpty());
        destroyClient();

        MapsInitializer.setLogEnabled(true);
        assertTrue(MapsInitializer.isLogEnabled());
        host.bindNewService();
        locateOnce(option(0));
        // Once logging is enabled, the service's control line for the start reaches the same
        // callback.
        assertTrue(lines.contains("CONTROL_SERVICE: [控制]START_LOCATION"));
    }
}

/*
 * Process-wide hub between the location service and its client. It remembers the newest result and
 * posts results, errors and fence events as messages on a handler that the service installs.
 * awaitMessageHandler lets senders block until initMessageHandler supplies the handler; until
 * then, post drops every message. destroy clears both the cached result and the handler, so later
 * sends are dropped until a new handler is set.
 */
package com.tallano.location.toolkit.utils;

import android.os.Bundle;
import android.os.Handler;

import com.tallano.location.toolkit.model.DeviceInfo2;
import com.tallano.location.toolkit.model.PlaceInfo;
import com.tallano.location.toolkit.task.HttpTask;

import java.util.ArrayList;

/**
 * Keeps the last result and posts results (4) and errors (5) to the service handler, which echoes
 * them to the client.
 */
public class LastLocationCache {
    private static final LastLocationCache INSTANCE = new LastLocationCache();
    private volatile Handler messageHandler;
    private volatile PlaceInfo lastLocation;

    public static LastLocationCache getInstance() {
        return INSTANCE;
    }

    public synchronized void initMessageHandler(Handler handler) {
        this.messageHandler = handler;
        // Wakes each thread blocked in awaitMessageHandler; both methods hold this object's
        // monitor, as wait and notifyAll require.
        notifyAll();
    }

    /**
     * Waits up to timeoutMs for the service handler; true when there is one.
     */
    public synchronized boolean awaitMessageHandler(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // left is recomputed after each wake, so a spurious wake-up waits only for the remaining
        // time. With timeoutMs at 0 or below, the loop never waits and the method returns the
        // current state.
        for (long left = timeoutMs; messageHandler == null && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
        return messageHandler != null;
    }

    public boolean hasMessageHandler() {
        return messageHandler != null;
    }

    public void sendLocationToClient(PlaceInfo placeInfo) {
        // Stored before posting, so sendLastLocation and sendLocationToServer see this result even
        // when no handler has been set yet.
        lastLocation = placeInfo;
        Bundle bundle = new Bundle();
        bundle.putByteArray("BUNDLE_TRACK_BYTE_ARRAY", SerializationUtil.toSerializable(placeInfo));
        post(4, bundle);
    }

    public void sendErrorToClient(int error) {
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_ERROR", error);
        post(5, bundle);
    }

    /**
     * Posts fence events (17), each a GeoFenceTrigger in Base64.
     */
    public void sendGeoFenceEventsToClient(ArrayList<String> events) {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("BUNDLE_GEOFENCE_EVENT_LIST", events);
        post(17, bundle);
    }

    public void sendLastLocation() {
        PlaceInfo placeInfo = lastLocation;
        if (placeInfo != null) {
            sendLocationToClient(placeInfo);
        }
    }

    public boolean isCacheExisted() {
        return lastLocation != null;
    }

    public PlaceInfo getLastLocation() {
        return lastLocation;
    }

    /**
     * Posts the last result as JSON to the report url.
     */
    public void sendLocationToServer(DeviceInfo2 deviceInfo, String url) {
        PlaceInfo placeInfo = lastLocation;
        if (placeInfo == null) {
            return;
        }
        new HttpTask(15000, deviceInfo.userAgent, "POST", url, placeInfo.toJsonString(), false, null).execute();
    }

    public void destroy() {
        lastLocation = null;
        messageHandler = null;
    }

    private void post(int what, Bundle bundle) {
        // Read once into a local so that a concurrent destroy cannot null it between the check and
        // the send; the bundle travels in Message.obj.
        Handler handler = messageHandler;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, bundle));
        }
    }
}

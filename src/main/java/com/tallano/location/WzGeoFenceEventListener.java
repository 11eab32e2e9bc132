/*
 * Receives each batch of geofence events as a single list.
 */
package com.tallano.location;

import java.util.List;

public interface WzGeoFenceEventListener {
    void onGeoFenceEventReceived(List<WzGeoFenceEvent> events);
}

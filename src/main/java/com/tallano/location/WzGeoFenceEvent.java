/*
 * Presents one toolkit geofence trigger as a public event. The wrapped GeoFenceTrigger supplies
 * the fence id and name, and the trigger constructor derives the event type, the online flag and a
 * round or polygon WzGeoFence from it. fromBundle handles batches, decoding Base64 strings from a
 * Bundle into events. The other constructors hold only a message and type over an empty trigger
 * and fence, so the id and name getters still have an object to read.
 */
package com.tallano.location;

import android.os.Bundle;

import com.tallano.location.toolkit.model.GeoFenceEventType;
import com.tallano.location.toolkit.model.GeoFenceTag;
import com.tallano.location.toolkit.model.GeoFenceTrigger;
import com.tallano.location.toolkit.model.Geometry;
import com.tallano.location.toolkit.model.LineStringGeometry;
import com.tallano.location.toolkit.model.LngLatAlt;
import com.tallano.location.toolkit.model.PointGeometry;

import java.util.ArrayList;
import java.util.List;

public class WzGeoFenceEvent {

    private String message;
    private WzGeoFenceEventType eventType;
    private boolean onlineGeoFence;
    private GeoFenceTrigger event;
    private WzGeoFence geoFence;

    public WzGeoFenceEvent() {
        event = new GeoFenceTrigger();
        event.fence = new com.tallano.location.toolkit.model.GeoFence();
    }

    public WzGeoFenceEvent(String message, WzGeoFenceEventType eventType) {
        // Delegating to the no-argument constructor keeps event and its fence non-null. geoFence
        // stays null because there is no geometry.
        this();
        this.message = message;
        this.eventType = eventType;
    }

    public WzGeoFenceEvent(GeoFenceTrigger event) {
        this.event = event;
        GeoFenceEventType type = event.type;
        // Only ENTER, STAY and OUT are mapped; any other trigger type leaves eventType null.
        switch (type) {
            case ENTER:
                this.eventType = WzGeoFenceEventType.ENTER;
                break;
            case STAY:
                this.eventType = WzGeoFenceEventType.STAY;
                break;
            case OUT:
                this.eventType = WzGeoFenceEventType.OUT;
                break;
            default:
                break;
        }
        this.onlineGeoFence = event.tag == GeoFenceTag.ONLINE;

        List<Geometry> geometries = event.fence.geometries;
        if (geometries != null && geometries.size() > 0) {
            Geometry geometry = geometries.get(0);
            // A positive pointRadius marks a round fence, and the first geometry must then be a
            // PointGeometry. Otherwise it must be a LineStringGeometry whose coordinates become
            // polygon vertices. Geometries after the first are ignored.
            if (event.fence.pointRadius > 0) {
                PointGeometry point = (PointGeometry) geometry;
                geoFence = new WzRoundGeoFence(new WzLatLng(point.getCoordinates()), event.fence.pointRadius);
            } else {
                LineStringGeometry lineString = (LineStringGeometry) geometry;
                List<WzLatLng> points = new ArrayList<>();
                if (lineString.getCoordinates() != null) {
                    for (LngLatAlt point: lineString.getCoordinates()) {
                        // Coordinates are read by field and passed latitude first, matching
                        // WzLatLng's (latitude, longitude) constructor. A null coordinate list
                        // gives a polygon with no points.
                        points.add(new WzLatLng(point.latitude, point.longitude));
                    }
                }
                geoFence = new WzPolygonGeoFence(points);
            }
        }
    }

    /**
     * Returns an empty list, never null, when the key is absent or its list is empty. Entries for
     * which fromBase64 returns null are skipped, so three strings with one such entry yield two
     * events.
     */
    static List<WzGeoFenceEvent> fromBundle(Bundle bundle) {
        ArrayList<String> base64List = bundle.getStringArrayList("BUNDLE_GEOFENCE_EVENT_LIST");
        List<WzGeoFenceEvent> list = new ArrayList<>();
        if (base64List != null && base64List.size() > 0) {
            for (String base64 : base64List) {
                GeoFenceTrigger t = GeoFenceTrigger.fromBase64(base64);
                if (t != null) {
                    list.add(new WzGeoFenceEvent(t));
                }
            }
        }
        return list;
    }

    /**
     * 围栏id
     *
     * @return
     */
    public String getFenceId() {
        return event.fence.id;
    }

    /**
     * 围栏id
     *
     * @param fenceId
     */
    void setFenceId(String fenceId) {
        event.fence.id = fenceId;
    }

    /**
     * 获取事件消息
     *
     * @return 事件消息
     */
    public String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public WzGeoFenceEventType getEventType() {
        return eventType;
    }

    void setEventType(WzGeoFenceEventType eventType) {
        this.eventType = eventType;
    }

    /**
     * 获取围栏类型
     *
     * @return true 为在线围栏
     */
    public boolean isOnlineGeoFence() {
        return onlineGeoFence;
    }

    public void setOnlineGeoFence(boolean onlineGeoFence) {
        this.onlineGeoFence = onlineGeoFence;
    }

    public WzGeoFence getGeoFence() {
        return geoFence;
    }

    /**
     * 围栏名称
     * @return
     */
    public String getName() {
        return event.fence.name;
    }
}

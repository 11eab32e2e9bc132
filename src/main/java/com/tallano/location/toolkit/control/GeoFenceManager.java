/*
 * Keeps the process-wide set of local fences and the ids of those the last checked point was
 * inside. Each fence is stored under its id in a private SharedPreferences file as Base64 of its
 * serialized bytes. init must give a Context before anything is written or loaded; until then
 * create and delete change memory only. checkFences compares each fence active at the current hour
 * with insideFenceIds, emits ENTER, STAY or OUT triggers, and updates the set. Every public method
 * that touches the shared state is synchronized on the single instance.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.tallano.location.toolkit.filter.LocationFilter;
import com.tallano.location.toolkit.model.GeoFence;
import com.tallano.location.toolkit.model.GeoFenceEventType;
import com.tallano.location.toolkit.model.GeoFenceTag;
import com.tallano.location.toolkit.model.GeoFenceTrigger;
import com.tallano.location.toolkit.model.LineStringGeometry;
import com.tallano.location.toolkit.model.LngLatAlt;
import com.tallano.location.toolkit.model.PointGeometry;
import com.tallano.location.toolkit.utils.SerializationUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Local (offline) fences, kept in the app's SharedPreferences, and which of them the device is in.
 */
public class GeoFenceManager {
    /**
     * The cap stops only new ids; an existing id can still be replaced when 50 fences exist.
     */
    public static final int MAX_FENCE_COUNT = 50;
    private static final String PREFS = "com.tallano.location.geofence";
    private static final GeoFenceManager INSTANCE = new GeoFenceManager();

    /**
     * Insertion order is kept, so getAllFence and checkFences go through fences in load or
     * creation order.
     */
    private final Map<String, GeoFence> fences = new LinkedHashMap<>();
    /**
     * This set is what tells ENTER from STAY and produces OUT; it lives only in memory.
     */
    private final Set<String> insideFenceIds = new HashSet<>();
    private Context context;
    /**
     * This is 0 until setMode is called, and checkFences does nothing for any other service mode.
     */
    private int mode;

    public static GeoFenceManager getInstance() {
        return INSTANCE;
    }

    /**
     * The service mode in which fences are checked.
     */
    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        for (Object value : prefs().getAll().values()) {
            // Each stored value is Base64-decoded and deserialized; a value that yields null is
            // skipped.
            GeoFence fence = SerializationUtil.getFromSerializableBytes(Base64.decode(String.valueOf(value), Base64.DEFAULT), GeoFence.class);
            if (fence != null) {
                fences.put(fence.id, fence);
            }
        }
    }

    public synchronized void destroy() {
        // Only memory is cleared: the preferences keep the fences, so a later init loads them
        // again.
        fences.clear();
        insideFenceIds.clear();
    }

    public synchronized List<GeoFence> getAllFence() {
        // A copy, so the caller can iterate it outside the lock.
        return new ArrayList<>(fences.values());
    }

    public synchronized void deleteFence(String id) {
        fences.remove(id);
        insideFenceIds.remove(id);
        if (context != null) {
            prefs().edit().remove(id).commit();
        }
    }

    /**
     * Keeps the fence, giving it an id when it has none; "" when MAX_FENCE_COUNT fences exist.
     */
    public synchronized String tryOfflineCreateFence(GeoFence fence) {
        if (TextUtils.isEmpty(fence.id)) {
            // A fence without an id gets a random UUID, written into the caller's object and
            // returned.
            fence.id = UUID.randomUUID().toString();
        }
        if (!fences.containsKey(fence.id) && fences.size() >= MAX_FENCE_COUNT) {
            return "";
        }
        // createTime is reset even when an existing fence is replaced.
        fence.createTime = System.currentTimeMillis();
        fences.put(fence.id, fence);
        if (context != null) {
            prefs().edit().putString(fence.id, Base64.encodeToString(SerializationUtil.toSerializable(fence), Base64.DEFAULT)).commit();
        }
        return fence.id;
    }

    /**
     * ENTER for fences the point has come into, STAY for those it is still in, OUT for those it
     * has left; nothing outside the set mode.
     */
    public synchronized List<GeoFenceTrigger> checkFences(int serviceMode, double longitude, double latitude) {
        List<GeoFenceTrigger> triggers = new ArrayList<>();
        // A mode mismatch returns an empty list and leaves insideFenceIds untouched, so no OUT is
        // produced either.
        if (serviceMode != mode) {
            return triggers;
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        for (GeoFence fence : fences.values()) {
            // A fence outside its active hours counts as not containing the point, so a fence the
            // device is in gets OUT when its hours end.
            boolean inside = isActive(fence, hour) && contains(fence, longitude, latitude);
            boolean wasInside = insideFenceIds.contains(fence.id);
            // Trace: wasInside false and inside true give ENTER; then true and true give STAY;
            // then false and true give OUT and remove the id; false and false are skipped.
            if (!inside && !wasInside) {
                continue;
            }
            GeoFenceTrigger trigger = new GeoFenceTrigger();
            trigger.fence = fence;
            trigger.tag = GeoFenceTag.OFFLINE;
            trigger.type = inside ? (wasInside ? GeoFenceEventType.STAY : GeoFenceEventType.ENTER) : GeoFenceEventType.OUT;
            triggers.add(trigger);
            if (inside) {
                insideFenceIds.add(fence.id);
            } else {
                insideFenceIds.remove(fence.id);
            }
        }
        return triggers;
    }

    /**
     * A fence with active hours such as "8-18" counts from 8:00 to 17:59; "22-6" spans midnight.
     */
    static boolean isActive(GeoFence fence, int hour) {
        // A fence with no active hours counts at every hour.
        if (fence.activeTime == null || fence.activeTime.length == 0) {
            return true;
        }
        for (String activeTime : fence.activeTime) {
            String[] bounds = activeTime.split("-");
            // Each entry must be "start-end" with integer hours; any other form throws out of
            // checkFences.
            int start = Integer.parseInt(bounds[0]);
            int end = Integer.parseInt(bounds[1]);
            // For "22-6", start > end, so hour 23 passes by 23 >= 22, hour 5 by 5 < 6, and hour 6
            // fails both.
            if (start <= end ? hour >= start && hour < end : hour >= start || hour < end) {
                return true;
            }
        }
        return false;
    }

    /**
     * Round fences by distance from the centre, polygons by the ring of their line string.
     */
    static boolean contains(GeoFence fence, double longitude, double latitude) {
        if (fence.geometries == null || fence.geometries.isEmpty()) {
            return false;
        }
        // Only the first geometry decides containment.
        Object geometry = fence.geometries.get(0);
        if (geometry instanceof PointGeometry) {
            LngLatAlt center = ((PointGeometry) geometry).getCoordinates();
            return LocationFilter.haversine_distance(latitude, longitude, center.latitude, center.longitude) <= fence.pointRadius;
        }
        // Any geometry that is not a PointGeometry is treated as a LineStringGeometry.
        List<LngLatAlt> ring = ((LineStringGeometry) geometry).getCoordinates();
        boolean inside = false;
        // Ray casting: j trails i, starting at the last point, so the last-to-first edge closes
        // the ring. Each edge that straddles the point's latitude toggles inside when the point
        // lies west of the crossing. Example: square (0,0),(2,0),(2,2),(0,2) and point (1,1): only
        // the edge at longitude 2 lies east of it, so there is one crossing and the point is
        // inside.
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            LngLatAlt a = ring.get(i);
            LngLatAlt b = ring.get(j);
            // The straddle test also guarantees that a.latitude differs from b.latitude, so the
            // division cannot be by zero.
            if ((a.latitude > latitude) != (b.latitude > latitude)
                    && longitude < (b.longitude - a.longitude) * (latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    private SharedPreferences prefs() {
        // This needs the context from init; the callers check for null first.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

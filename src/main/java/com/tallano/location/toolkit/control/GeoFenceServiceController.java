package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Looper;

import com.tallano.location.toolkit.model.GeoFenceTrigger;
import com.tallano.location.toolkit.model.LocationRequest;
import com.tallano.location.toolkit.model.PlaceInfo;
import com.tallano.location.toolkit.utils.LastLocationCache;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Geofence mode: asks the positioning service each period and checks each new point against the
 * local fences, sending their events to the client.
 */
public class GeoFenceServiceController extends BaseServiceController implements Controller
{
    public GeoFenceServiceController(Context context, Looper looper) {
        super(context, looper);
    }

    @Override
    public void beforeProcess() {
        // Fences are checked on each result; nothing to adjust before a period.
    }

    @Override
    protected void processScan(Vector<WifiNetwork> wifiNetworks, LocationRequest locationRequest) {
        requestPosition(locationRequest);
    }

    @Override
    protected boolean handleResult(PlaceInfo placeInfo) {
        // placeInfo must carry location.position.point. Fences are checked only in the mode set on
        // GeoFenceManager.
        List<GeoFenceTrigger> triggers = GeoFenceManager.getInstance().checkFences(locateConfig.serviceMode,
                placeInfo.location.position.point.longitude, placeInfo.location.position.point.latitude);
        // false when no fence event arose; true once events have been sent.
        if (triggers.isEmpty()) {
            return false;
        }
        ArrayList<String> events = new ArrayList<>();
        for (GeoFenceTrigger trigger : triggers) {
            // One Base64 string per trigger, in the fences' order.
            events.add(trigger.toBase64());
        }
        LastLocationCache.getInstance().sendGeoFenceEventsToClient(events);
        return true;
    }
}

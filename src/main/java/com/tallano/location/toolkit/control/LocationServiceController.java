package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Looper;

import com.tallano.location.toolkit.model.LocationRequest;
import com.tallano.location.toolkit.model.PlaceInfo;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.Vector;

/**
 * Position mode: every period asks the positioning service with what was collected.
 */
public class LocationServiceController extends BaseServiceController implements Controller
{
    public LocationServiceController(Context context, Looper looper) {
        super(context, looper);
    }

    @Override
    public void beforeProcess() {
        // Position mode keeps every listener running; there is nothing to adjust per period.
    }

    @Override
    protected void processScan(Vector<WifiNetwork> wifiNetworks, LocationRequest locationRequest) {
        // wifiNetworks is not read here; the request is sent as it is.
        requestPosition(locationRequest);
    }

    @Override
    protected boolean handleResult(PlaceInfo placeInfo) {
        // The result is delivered as it is.
        return true;
    }
}

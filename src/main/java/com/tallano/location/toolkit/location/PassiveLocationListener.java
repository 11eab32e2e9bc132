/*
 * Reads the passive provider's cached fix without registering any listener; once stopListening
 * runs, every read returns null.
 */
package com.tallano.location.toolkit.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the passive provider's last fix, which other apps' requests keep fresh.
 */
public class PassiveLocationListener {
    /**
     * Not final because stopListening clears it, and getPassiveLastLocation then takes its null
     * branch instead of asking the system.
     */
    private LocationManager locationManager;

    public PassiveLocationListener(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Location getPassiveLastLocation() {
        try {
            return locationManager == null ? null : locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    public void stopListening() {
        locationManager = null;
    }
}

/*
 * Receives GPS fixes and serves the newest one to callers on other threads. startListening asks
 * for updates at most once a second with no minimum distance. They arrive on the looper passed to
 * the constructor, and each one replaces lastLocation. Before any update arrives,
 * getLastKnownLocation falls back to the provider's cached fix. A failure to start or stop, such
 * as a refused permission, is logged rather than thrown.
 */
package com.tallano.location.toolkit.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.tallano.location.toolkit.utils.LogUtil;

/**
 * GPS updates on the given looper; the last fix is the newest update, else the provider's last
 * known one.
 */
public class GpsLocationListener implements LocationListener {
    private final LocationManager locationManager;
    private final Looper looper;
    /**
     * Volatile because onLocationChanged writes it on the looper thread while getLastKnownLocation
     * reads it from any thread. stopListening leaves it set, so the last fix is still returned
     * after updates stop.
     */
    private volatile Location lastLocation;

    public GpsLocationListener(Context context, Looper looper) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.looper = looper;
    }

    @SuppressLint("MissingPermission")
    public void startListening() {
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this, looper);
        } catch (Exception e) {
            LogUtil.e("WzException", e.toString());
        }
    }

    public void stopListening() {
        try {
            locationManager.removeUpdates(this);
        } catch (Exception e) {
            LogUtil.e("WzException", e.toString());
        }
    }

    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        try {
            return locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}

/*
 * The Android host's part, played under Robolectric (the Android host here): permissions, the
 * app's meta-data key, the answer to bindService with a WzService created as Android would, the
 * device's readings, and pumping the main looper that delivers results.
 */
package com.tallano.location.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import com.tallano.location.WzLocationClient;
import com.tallano.location.WzService;
import com.tallano.location.toolkit.utils.LastLocationCache;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * One host per test. The constructor grants permissions, sets the meta-data, adds an accelerometer
 * and binds a first service.
 */
public final class RobolectricHost {
    public final Application app;
    private ServiceController<WzService> service;

    /**
     * @param appKey the app's own key for the positioning service, or null for an app without one
     */
    public RobolectricHost(String appKey) {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        Bundle metaData = new Bundle();
        if (appKey != null) {
            // Without a key the bundle stays empty rather than null, which is how an app without a
            // key looks.
            metaData.putString("com.tallano.location.appkey", appKey);
        }
        // Replaces the app's whole meta-data bundle, so only this key is present.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        // the device has an accelerometer, which the sensor recorder samples
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        bindNewService();
    }

    /**
     * The next bindService is answered by a new WzService, as Android creates one for a new bind.
     */
    public void bindNewService() {
        // Only one service lives at a time; the previous one is destroyed before the next is
        // built.
        if (service != null) {
            service.destroy();
        }
        service = Robolectric.buildService(WzService.class).create();
        // onBind runs once here, so every bindService naming WzService gets this binder until the
        // next bindNewService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WzService.class),
                service.get().onBind(new Intent(app, WzService.class)));
    }

    /**
     * Stops and destroys the client, then waits until the service has released it.
     */
    public void destroy(WzLocationClient client) {
        client.stopLocation();
        client.onDestroy();
        awaitRelease();
    }

    /**
     * Waits until a destroyed service has released its client and controllers, so that a later
     * client's service is not released in its place.
     */
    public void awaitRelease() {
        // The cache's message handler is cleared during release; after that the service thread is
        // drained below.
        waitFor(() -> !LastLocationCache.getInstance().hasMessageHandler(), 3000);
        // the release goes on, on the service's thread: what is posted there now runs after it
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            CountDownLatch released = new CountDownLatch(1);
            // The thread name must match the one the service gives its thread. post is false on a
            // looper that has quit, and then nothing is awaited.
            if ("service-thread".equals(looper.getThread().getName()) && new Handler(looper).post(released::countDown)) {
                try {
                    // After 3 s it goes on, whether or not the posted task ran.
                    released.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * The same consent calls as an app makes before locating.
     */
    public void agreePrivacy() {
        com.tallano.location.MapsInitializer.updatePrivacyShow(app, true, true);
        com.tallano.location.MapsInitializer.updatePrivacyAgree(app, true);
    }

    /**
     * A finished Wi-Fi scan that heard these access points, each as {mac, level in dBm}.
     */
    public void wifiScan(Object[]... accessPoints) {
        List<ScanResult> results = new ArrayList<>();
        for (Object[] accessPoint : accessPoints) {
            ScanResult result = new ScanResult();
            // Each entry must be {String, Integer}; any other types throw ClassCastException.
            result.BSSID = (String) accessPoint[0];
            result.SSID = "ap-" + accessPoint[0];
            result.level = (Integer) accessPoint[1];
            // 2412 MHz is channel 1 of the 2.4 GHz band.
            result.frequency = 2412;
            result.capabilities = "[WPA2-PSK-CCMP]";
            results.add(result);
        }
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(results);
        // Sent after the results are set, so a receiver reading the scan sees this list.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * The registered cell, in a mutable list with a two-digit MNC, as a device gives it.
     */
    public void cell(int mcc, int mnc, int lac, int cellId) {
        // The MNC is padded to two digits, so 0 becomes "00".
        CellInfo cell = CellInfoGsmBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc(String.valueOf(mcc)).setMnc(String.format("%02d", mnc))
                        .setLac(lac).setCid(cellId).build()).build();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(new ArrayList<>(List.of(cell)));
    }

    public void noCell() {
        // An empty list, not null, is what a device without a registered cell gives.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(new ArrayList<>());
    }

    /**
     * A GPS fix in WGS-84, as the device's receiver gives it.
     */
    public Location gpsFix(double latitude, double longitude, float accuracy, boolean mock) {
        // the receiver's fixes come at least a second apart, as the SDK asks for them
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // Both clocks are read after the advance above, so the fix carries the new time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.setMock(mock);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        return location;
    }

    /**
     * An accelerometer reading in m/s², played only to that sensor's listeners, as a device does.
     */
    public void accelerometer(float x, float y, float z) {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, y, z}).build(), sensor);
    }

    /**
     * The RSSI must be a short, because the receiver reads it with getShortExtra; an int extra
     * would read as the default.
     */
    public void bluetoothFound(String mac, short rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
    }

    /**
     * Runs the main looper, which delivers the SDK's callbacks, until done or timeoutMs passes.
     */
    public boolean waitFor(BooleanSupplier done, long timeoutMs) {
        // Uses the wall clock, not Robolectric's clock, so timeoutMs is real time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // Runs every task already due on the main looper, which is where callbacks arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // One last check after the deadline; false means it timed out.
        return done.getAsBoolean();
    }
}

/*
 * While started, this controller restarts Bluetooth discovery each period, and its receiver turns
 * every ACTION_FOUND broadcast into a BluetoothObservation keyed by MAC. The observation's signal
 * comes from a per-MAC SpeedSmoother that keeps its state across sightings. The receiver is the
 * only writer of smoothMap and smoothers, and getSmoothMap hands readers the live map rather than
 * a copy. start registers the receiver once and then lets BaseController drive process. stop only
 * cancels discovery and leaves the receiver registered; onDestroy stops and then unregisters it.
 */
package com.tallano.location.toolkit.control;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallano.location.toolkit.filter.SpeedSmoother;
import com.tallano.location.toolkit.model.BluetoothObservation;
import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs Bluetooth discovery and keeps, per MAC, an observation with an exponentially smoothed
 * signal and the time it was last seen.
 */
public class BlueToothController extends BaseController implements Controller
{
    /**
     * Both values go to each new SpeedSmoother; its Update gets System.currentTimeMillis, so the
     * gap shares those milliseconds.
     */
    private static final double SMOOTHING_ALPHA = 0.3;
    private static final double SMOOTHING_MAX_GAP_MS = 3000;

    private final Context context;
    /**
     * A concurrent map because the receiver replaces entries while other code may be reading the
     * same map through getSmoothMap.
     */
    private final Map<String, BluetoothObservation> smoothMap = new ConcurrentHashMap<>();
    /**
     * One smoother per MAC, so each sighting continues from that device's earlier smoothed value
     * instead of starting over.
     */
    private final Map<String, SpeedSmoother> smoothers = new ConcurrentHashMap<>();
    /**
     * stop leaves the receiver registered, so this flag keeps a stop/start cycle from registering
     * it twice and lets onDestroy unregister it only once.
     */
    private boolean registered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                return;
            }
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                return;
            }
            // When the broadcast carries no RSSI, Short.MIN_VALUE is fed to the smoother
            // unchanged.
            short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
            String mac = device.getAddress();
            long now = System.currentTimeMillis();
            SpeedSmoother smoother = smoothers.get(mac);
            // The first sighting of a MAC creates its smoother; later sightings reuse it.
            if (smoother == null) {
                smoother = new SpeedSmoother(SMOOTHING_ALPHA, SMOOTHING_MAX_GAP_MS);
                smoothers.put(mac, smoother);
            }
            BluetoothObservation observation = new BluetoothObservation();
            observation.macAddress = mac;
            try {
                // getName can throw SecurityException when the Bluetooth permission is missing,
                // and the name then falls back to "".
                observation.name = device.getName() == null ? "" : device.getName();
            } catch (SecurityException e) {
                observation.name = "";
            }
            // The smoothed double is rounded to an int, for example -61.6 becomes -62.
            observation.signalStrength = (int) Math.round(smoother.Update(rssi, now));
            observation.timeStamp = now;
            // Each sighting replaces the earlier observation for that MAC, so the map holds only
            // the latest one per device.
            smoothMap.put(mac, observation);
        }
    };

    public BlueToothController(Context context, LocationConfig locationConfig) {
        // The application context is kept so the receiver's registration is not tied to a
        // shorter-lived context passed in.
        this.context = context.getApplicationContext();
        this.locateConfig = locationConfig;
    }

    public Map<String, BluetoothObservation> getSmoothMap() {
        return smoothMap;
    }

    @Override
    public void start(int interval, int delay, LocationConfig locationConfig) {
        // A second start while running returns at once, without taking the new locationConfig.
        if (isRunning()) return;
        this.locateConfig = locationConfig;
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            registered = true;
        }
        super.start(interval, delay, locationConfig);
    }

    @Override
    public void beforeProcess() {
        // Discovery is checked in process; nothing to prepare.
    }

    /**
     * Restarts discovery whenever the last one has finished.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void process() {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Discovery is restarted only after the previous run has ended, so a period never
            // interrupts a scan in progress.
            if (adapter != null && adapter.isEnabled() && !adapter.isDiscovering()) {
                adapter.startDiscovery();
            }
        } catch (SecurityException e) {
            // A missing permission is logged, and the period ends without discovery.
            LogUtil.e("WzException", e.toString());
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void stop() {
        // Stopping the periodic work first means process cannot restart discovery after the cancel
        // below.
        super.stop();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                adapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            LogUtil.e("WzException", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        stop();
        if (registered) {
            try {
                // Any exception from unregistering is logged, and the flag is cleared either way.
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                LogUtil.e("WzException", e.toString());
            }
            registered = false;
        }
    }
}

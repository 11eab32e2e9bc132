/*
 * Turns accelerometer and magnetometer readings into unwrapped azimuth samples and decides from
 * their spread whether the device is rotating. A single instance is created statically. init must
 * run before startSensor, because init obtains the SensorManager and creates the azimuth list that
 * onSensorChanged appends to. onSensorChanged fills azimuths and pitches. process reduces them to
 * azimuthSpread and rotating, then clears both lists. The BatterySavingManager methods expose that
 * result as isActive and getSensorSpeed.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class RotationSensorController extends BaseController implements SensorEventListener, BatterySavingManager
{
    private SensorManager sensorManager;
    /**
     * Unwrapped azimuth samples in degrees since the last resetList; it stays null until init
     * runs.
     */
    private List<Float> azimuths;
    /**
     * Raw accelerometer Y readings in m/s², one per stored azimuth sample; they are not angles.
     */
    public List<Float> pitches;
    private int sampleInterval = 500;
    private long lastStartTime;
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Set by the last process call; stopping the sensors does not reset it, so isActive keeps
     * reporting the last decision.
     */
    private volatile boolean rotating;
    private volatile double azimuthSpread;
    private volatile LocationConfig profileConfig;
    private static final RotationSensorController INSTANCE;

    public static RotationSensorController getInstance() {
        return RotationSensorController.INSTANCE;
    }

    private RotationSensorController() {
        this.pitches = new ArrayList<Float>();
        this.gravity = new float[3];
        this.geomagnetic = new float[3];
        this.rotating = false;
    }

    /**
     * Every call creates a fresh azimuth list, dropping samples from an earlier run, while the
     * SensorManager is fetched only once.
     */
    public void init(final Context context) {
        if (this.sensorManager == null) {
            this.sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        }
        this.azimuths = new ArrayList<Float>();
        super.init(this.clientConfig);
    }

    /**
     * interval and delay are not used: the base controller is always started with a 1000 ms period
     * and no delay, and the sensors report at SENSOR_DELAY_GAME. Nothing starts when the config is
     * null or has the sensor turned off. A failed registration is only logged, and the base
     * controller starts anyway.
     */
    public void startSensor(final int interval, final int delay, final LocationConfig locateConfig) {
        if (locateConfig == null || !locateConfig.isUsingSensor) {
            return;
        }
        try {
            this.locateConfig = locateConfig;
            if (locateConfig.isUsingSensor) {
                // both are needed for getRotationMatrix
                this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
                this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
                this.lastStartTime = System.currentTimeMillis();
            }
        }
        catch (Exception e) {
            LogUtil.e("WzException", e.toString());
        }
        super.start(1000, 0, locateConfig);
    }

    public void onSensorChanged(final SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The values array is copied because the framework can reuse SensorEvent objects
            // between calls.
            this.gravity = event.values.clone();
        }
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.geomagnetic = event.values.clone();
        }
        final float[] r = new float[9];
        final float[] values = new float[3];
        // Until both sensors have reported, one array is still zeros and getRotationMatrix fails;
        // no sample is stored then.
        if (!SensorManager.getRotationMatrix(r, null, this.gravity, this.geomagnetic)) {
            return;
        }
        SensorManager.getOrientation(r, values);
        // getOrientation gives the azimuth in radians; it is converted to degrees and its sign
        // flipped before unwrapping.
        float azimuth = (float)Math.toDegrees(values[0]);
        azimuth = -azimuth;
        // Unwrapped against the last sample, so a heading near 180 degrees does not jump by 360.
        if (!this.azimuths.isEmpty()) {
            // Example: last sample 179 and new value -179 give (179 + 179) / 360 = 0.99, which
            // rounds to 1, so 360 is added and 181 is stored.
            azimuth += 360f * Math.round((this.azimuths.get(this.azimuths.size() - 1) - azimuth) / 360f);
        }
        // The pitch entry comes from the latest accelerometer reading, even when a magnetometer
        // event produced this sample.
        this.pitches.add(this.gravity[1]);
        this.azimuths.add(azimuth);
    }

    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public void beforeProcess() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void process() {
        // At least three samples are needed; with three or four the loops run zero times and stdev
        // comes out as 0 or NaN, so rotating becomes false.
        if (this.azimuths == null || this.azimuths.size() <= 2) {
            return;
        }
        float sum = 0.0f;
        // Skips the first two samples and also the last two, because the loop stops before size;
        // with 10 samples indexes 2 to 7 are summed and divided by 6.
        final int size = this.azimuths.size() - 2;
        for (int i = 2; i < size; ++i) {
            sum += this.azimuths.get(i);
        }
        final float avg = sum / (size - 2);
        double accum = 0.0;
        for (int j = 2; j < size; ++j) {
            accum += Math.pow(this.azimuths.get(j) - avg, 2.0);
        }
        // This is the population standard deviation over the summed range. For example, middle
        // values 10, 12 and 14 give an average of 12, an accum of 8 and a stdev of sqrt(8/3),
        // about 1.63. That counts as rotating only when the device is not face-up.
        final double stdev = Math.sqrt(Math.abs(accum) / (size - 2));
        this.azimuthSpread = stdev;
        float pitchsum = 0.0f;
        for (int k = 0; k < this.pitches.size(); ++k) {
            pitchsum += this.pitches.get(k);
        }
        boolean isfaceup = false;
        if (this.pitches.size() > 0) {
            // Face-up here means the average accelerometer Y reading exceeds 9 m/s², close to full
            // gravity on that axis.
            isfaceup = (pitchsum / this.pitches.size() > 9.0f);
        }
        // a face-up device tolerates more azimuth jitter before counting as rotating
        if (isfaceup) {
            this.rotating = (stdev > 3.0);
        }
        else {
            this.rotating = (stdev > 1.5);
        }
        // Clearing both lists makes each process call judge only the samples gathered since the
        // previous call.
        this.resetList();
    }

    /**
     * Uses the same guard on locateConfig as startSensor, then unregisters the listener from both
     * sensors and stops the base controller.
     */
    public void stopSensor() {
        if (this.locateConfig == null || !this.locateConfig.isUsingSensor) {
            return;
        }
        try {
            if (this.locateConfig.isUsingSensor) {
                this.unRegisterListener();
                LogUtil.e("TAG_SENSOR", "[sensor]stop Sensor");
                this.lastStartTime = System.currentTimeMillis();
            }
        }
        catch (Exception e) {
            LogUtil.e("WzException", e.toString());
        }
        super.stop();
    }

    /**
     * Removes this listener from every sensor it was registered for; any exception from the
     * manager is swallowed.
     */
    public void unRegisterListener() {
        if (this.sensorManager != null) {
            try {
                this.sensorManager.unregisterListener(this);
            }
            catch (Exception ex) {}
        }
    }

    public void resetList() {
        this.azimuths.clear();
        this.pitches.clear();
    }

    public boolean isRotate() {
        return this.rotating;
    }

    @Override
    public void startProfile(final int interval, final int initDelay, final LocationConfig locationConfig) {
        // Kept apart from locateConfig so that isActive can tell whether the sensor profile is in
        // use.
        this.profileConfig = locationConfig;
        this.startSensor(interval, initDelay, locationConfig);
    }

    @Override
    public void stopProfile() {
        this.stopSensor();
    }

    /**
     * Active unless the sensor profile is in use and its check sees no motion.
     */
    @Override
    public boolean isActive() {
        return this.profileConfig == null || !this.profileConfig.isUsingSensor || this.isRotate();
    }

    /**
     * The last period's azimuth spread, in degrees.
     */
    @Override
    public double getSensorSpeed() {
        return this.azimuthSpread;
    }

    static {
        INSTANCE = new RotationSensorController();
    }
}

/*
 * Records device motion sensors as fixed-point integer series through one process-wide instance.
 * init reads the device's sensor list once and creates a SensorReading for each of four supported
 * types that is present. registerListener subscribes this object according to the record type, and
 * onSensorChanged keeps only the latest three values of each type. startRecord runs SampleWriter
 * on a thread pool; at each interval it appends those latest values, scaled to ints, to every
 * enabled series. getSensorData stamps an end time and hands the series out, resetList starts the
 * next window from that end time, and both share one lock on the class object with the writer.
 */
package com.tallano.location.toolkit.detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.tallano.location.toolkit.model.SensorReading;
import com.tallano.location.toolkit.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SensorRecorder implements SensorEventListener {
    private SensorManager sensorManager;
    private List<Sensor> sensors;

    /**
     * Latest raw values per type, overwritten by onSensorChanged and read by SampleWriter; they
     * start at zero, so a type that never reports is sampled as zeros.
     */
    private float[] accelValues = new float[3];
    private float[] magneticValues = new float[3];
    private float[] gyroValues = new float[3];
    private float[] motionValues = new float[3];
    /**
     * Pause between samples, 1000 / sampleFrequency ms, e.g. 50 ms at 20 Hz.
     */
    private int sampleDelayMs;


    /**
     * Set by initSensorData when the device lists a sensor of that type, regardless of which
     * sensors registerListener subscribes; SampleWriter records every enabled type.
     */
    private boolean accelEnabled = false;
    private boolean magneticEnabled = false;
    private boolean gyroEnabled = false;
    private boolean motionEnabled = false;

    private ExecutorService executor;
    private volatile boolean stopped = false;
    /**
     * Series the writer appends to; getSensorData hands out these same objects, so they keep
     * growing until resetList clears them.
     */
    private volatile SensorReading accelData = null;
    private volatile SensorReading magneticData = null;
    private volatile SensorReading gyroData = null;
    private volatile SensorReading motionData = null;
    /**
     * Multipliers for fixed-point storage, filled by initScales; they stay 0 until init runs.
     */
    private int accelScale = 0;
    private int magneticScale = 0;
    private int gyroScale = 0;
    private int motionScale = 0;

    private static final SensorRecorder INSTANCE = new SensorRecorder();

    public static SensorRecorder getInstance() {
        return INSTANCE;
    }

    private SensorRecorder() {
    }

    /**
     * Chooses what registerListener subscribes: 1 gives accelerometer, magnetic field and
     * gyroscope, 2 gives significant motion, and 3 or any other value gives the accelerometer
     * only.
     */
    private int recordType = 3;
    /**
     * Sample rate in Hz copied into each SensorReading; replaced by the argument passed to init.
     */
    private int frequency = 20;
    private int unusedIntOne = 0;
    private int unusedIntTwo = 0;
    /**
     * A single writer instance that startRecord resubmits; its loop is governed only by the
     * stopped flag.
     */
    private SampleWriter sampleWriter = new SampleWriter();
    /**
     * The last submitted writer run; startRecord checks it so a second loop is not started while
     * one is alive.
     */
    private Future<?> writerTask;
    private volatile boolean initialized = false;

    /**
     * Only the first completed call takes effect, so a later call with another frequency is
     * ignored. A sampleFrequency of 0 throws ArithmeticException at the division after frequency,
     * sensorManager and sensors are already set, and initialized stays false.
     */
    public void init(Context context, int sampleFrequency) {
        if (!initialized) {

            frequency = sampleFrequency;
            sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            // A null manager leaves sensors null, which makes getSensorData, resetList,
            // startRecord, stopRecord and onSensorChanged return at once.
            sensors = sensorManager != null ? sensorManager
                    .getSensorList(Sensor.TYPE_ALL) : null;

            sampleDelayMs = 1000 / sampleFrequency;

            executor = Executors.newCachedThreadPool();

            // initSensorData copies frequency into each series, so frequency has to be assigned
            // first.
            initScales();

            initSensorData();

            initialized = true;
        }
    }

    /**
     * The scales turn float readings into ints with a fixed number of decimals: 10^4 for the
     * accelerometer, 10^3 for magnetic, gyroscope and significant motion.
     */
    private void initScales() {
        accelScale = pow10(4);
        magneticScale = pow10(3);
        gyroScale = pow10(3);
        motionScale = pow10(3);
    }

    /**
     * Multiplies 1 by 10 n times: pow10(4) is 10000 and pow10(3) is 1000; an n of 0 or below gives
     * 1.
     */
    private int pow10(int n) {
        int ret = 1;
        while (n > 0) {
            ret *= 10;
            n--;
        }
        return ret;
    }

    // 设置数据上传类型
    public void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    /**
     * Walks the device's sensor list and creates a fresh series for each of the four types found;
     * if a type appears twice, the later sensor's series replaces the earlier one. precision
     * matches the scale exponent, 4 for the accelerometer and 3 for the rest. Types that are
     * absent stay disabled, and their series stay null.
     */
    private void initSensorData() {
        if (sensors != null && sensors.size() > 0)
            for (Sensor sensor : sensors) {
                if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    accelEnabled = true;
                    accelData = new SensorReading();
                    accelData.name = "accelerometer";
                    accelData.frequency = frequency;
                    accelData.precision = 4;
                    accelData.startTime = System.currentTimeMillis();
                    accelData.values = new ArrayList<>();
                }

                if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    magneticEnabled = true;
                    magneticData = new SensorReading();
                    magneticData.name = "magnetic_field";
                    magneticData.frequency = frequency;
                    magneticData.precision = 3;
                    magneticData.startTime = System.currentTimeMillis();
                    magneticData.values = new ArrayList<>();
                }

                if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    gyroEnabled = true;
                    gyroData = new SensorReading();
                    gyroData.name = "gyroscope";
                    gyroData.frequency = frequency;
                    gyroData.precision = 3;
                    gyroData.startTime = System.currentTimeMillis();
                    gyroData.values = new ArrayList<>();
                }

                if (sensor.getType() == Sensor.TYPE_SIGNIFICANT_MOTION) {
                    motionEnabled = true;
                    motionData = new SensorReading();
                    motionData.name = "significant_motion";
                    motionData.frequency = frequency;
                    motionData.precision = 3;
                    motionData.startTime = System.currentTimeMillis();
                    motionData.values = new ArrayList<>();
                }
            }
    }

    // 注册监听
    public void registerListener() {
        if (sensorManager == null) {
            return;
        }
        if (recordType == 3) {
            LogUtil.e("TAG_DETECTOR", "仅加速度模式");

            sensorManager.registerListener(this, sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        } else if (recordType == 2) {
            LogUtil.e("TAG_DETECTOR", "SIGNIFICANT模式");

            // Significant motion is subscribed only on API 18 and later; on older platforms this
            // mode subscribes nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                sensorManager.registerListener(this, sensorManager
                        .getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION), SensorManager.SENSOR_DELAY_NORMAL);
            }
        } else if (recordType == 1) {
            LogUtil.e("TAG_DETECTOR", "TRUST模式");

            // Every branch passes SENSOR_DELAY_NORMAL; the recorded rate comes from the writer's
            // sleep, not from how often events arrive.
            sensorManager.registerListener(this, sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, sensorManager
                    .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(this, sensorManager
                    .getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            LogUtil.e("TAG_DETECTOR", "仅加速度模式");

            sensorManager.registerListener(this, sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 取消注册传感器监听。
     */
    public void unRegisterListener() {
        if (sensorManager != null) {
            // Removes this listener from every sensor it was subscribed to; any exception from the
            // platform is swallowed.
            try {
                sensorManager.unregisterListener(this);
            } catch (Exception e) {
            }
        }
    }

    // 按采样间隔把最新的传感器读数写入各自的数据列表
    class SampleWriter implements Runnable {

        @Override
        public void run() {
            // The loop checks stopped only at the top, so a stop requested during the sleep still
            // lets one more sample be appended.
            while (!stopped) {
                try {
                    // An interrupt is printed and ignored, so interrupting the pool thread does
                    // not end the loop.
                    Thread.sleep(sampleDelayMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Appending under the class lock makes getSensorData and resetList run between
                // whole ticks, never in the middle of one.
                synchronized (SensorRecorder.class) {
                    // Each enabled type adds three ints per tick, in index order 0, 1, 2, so n
                    // ticks give 3n values.
                    if (accelEnabled) {
                        // 加速度以重力加速度为单位记录
                        accelData.values.add((int) (accelValues[0]
                                * accelScale / 9.81f));
                        accelData.values.add((int) (accelValues[1]
                                * accelScale / 9.81f));
                        accelData.values.add((int) (accelValues[2]
                                * accelScale / 9.81f));
                    }

                    // Magnetic, gyroscope and significant-motion values keep 3 decimals: 12.3456
                    // is stored as 12345.
                    if (magneticEnabled) {
                        magneticData.values
                                .add((int) (magneticValues[0] * magneticScale));
                        magneticData.values
                                .add((int) (magneticValues[1] * magneticScale));
                        magneticData.values
                                .add((int) (magneticValues[2] * magneticScale));
                    }

                    if (gyroEnabled) {
                        gyroData.values
                                .add((int) (gyroValues[0] * gyroScale));
                        gyroData.values
                                .add((int) (gyroValues[1] * gyroScale));
                        gyroData.values
                                .add((int) (gyroValues[2] * gyroScale));
                    }

                    if (motionEnabled) {
                        motionData.values.add((int) (motionValues[0] * motionScale));
                        motionData.values.add((int) (motionValues[1] * motionScale));
                        motionData.values.add((int) (motionValues[2] * motionScale));
                    }
                }
            }
        }
    }

    /**
     * Returns null before init has set sensors, and otherwise the enabled series in a fixed order
     * (accelerometer, magnetic, gyroscope, significant motion), each with endTime set to one
     * shared timestamp. The list holds the live objects, which the writer keeps appending to;
     * SensorReading.clone gives a fixed copy.
     */
    public List<SensorReading> getSensorData() {
        if (sensors == null) {
            return null;
        }
        List<SensorReading> list = new ArrayList<>();
        long endTime = System.currentTimeMillis();
        synchronized (SensorRecorder.class) {
            if (accelEnabled) {
                accelData.endTime = endTime;
                list.add(accelData);
            }

            if (magneticEnabled) {
                magneticData.endTime = endTime;
                list.add(magneticData);
            }

            if (gyroEnabled) {
                gyroData.endTime = endTime;
                list.add(gyroData);
            }

            if (motionEnabled) {
                motionData.endTime = endTime;
                list.add(motionData);
            }
        }
        return list;
    }

    /**
     * Starts a new window: each series' startTime becomes the endTime set by the last
     * getSensorData, and its values are cleared. If getSensorData was never called, endTime is
     * still 0 and startTime becomes 0.
     */
    public void resetList() {
        if (sensors == null) {
            return;
        }
        synchronized (SensorRecorder.class) {
            if (accelEnabled) {
                accelData.startTime = accelData.endTime;
                accelData.values.clear();
            }

            if (magneticEnabled) {
                magneticData.startTime = magneticData.endTime;
                magneticData.values.clear();
            }

            if (gyroEnabled) {
                gyroData.startTime = gyroData.endTime;
                gyroData.values.clear();
            }

            if (motionEnabled) {
                motionData.startTime = motionData.endTime;
                motionData.values.clear();
            }
        }
    }

    /**
     * Submits the shared writer to the pool unless its loop still runs, which then goes on.
     */
    public void startRecord() {
        if (sensors == null) {
            return;
        }
        stopped = false;
        if (writerTask == null || writerTask.isDone()) {
            writerTask = executor.submit(sampleWriter);
        }
    }

    /**
     * Only raises the flag: the writer exits after its current sleep and one last sample, and the
     * listeners stay registered until unRegisterListener.
     */
    public void stopRecord() {
        if (sensors == null) {
            return;
        }
        stopped = true;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (sensors == null) {
            return;
        }
        // Copies the first three event values into the matching latest-value array; other sensor
        // types are ignored.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                accelValues[0] = event.values[0];
                accelValues[1] = event.values[1];
                accelValues[2] = event.values[2];
                break;
            case Sensor.TYPE_GYROSCOPE:
                gyroValues[0] = event.values[0];
                gyroValues[1] = event.values[1];
                gyroValues[2] = event.values[2];
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues[0] = event.values[0];
                magneticValues[1] = event.values[1];
                magneticValues[2] = event.values[2];
                break;
            case Sensor.TYPE_SIGNIFICANT_MOTION:
                motionValues[0] = event.values[0];
                motionValues[1] = event.values[1];
                motionValues[2] = event.values[2];
                break;
            default:
                break;
        }
    }
}

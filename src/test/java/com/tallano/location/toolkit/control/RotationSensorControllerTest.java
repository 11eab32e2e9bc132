package com.tallano.location.toolkit.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RotationSensorControllerTest {
    /**
     * The controller is a single shared instance, so each test calls init before feeding it
     * readings.
     */
    private final RotationSensorController controller = RotationSensorController.getInstance();
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

    /**
     * One period of a phone lying flat, its top turned to each heading (degrees from north) in turn.
     */
    private void period(float... headings) {
        for (float heading : headings) {
            double rad = Math.toRadians(heading);
            // Gravity is only on z: the phone lies flat, face up.
            controller.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[]{0, 0, 9.81f}).build());
            // The horizontal field of 30 turns with the heading (along +y at 0°, along -x at 90°),
            // and the vertical part stays at -40.
            controller.onSensorChanged(SensorEventBuilder.newBuilder(magnetometer,
                    new float[]{(float) (-30 * Math.sin(rad)), (float) (30 * Math.cos(rad)), -40}).build());
        }
        controller.process();
    }

    @Test
    public void stillPhoneIsNotRotatingAndSweepingOneIs() {
        controller.init(RuntimeEnvironment.getApplication());
        float[] still = new float[20];
        float[] sweep = new float[20];
        for (int i = 0; i < 20; i++) {
            still[i] = 160;
            // 20 steps of 18° sweep 0 to 342°, close to one full turn in a single period.
            sweep[i] = i * 18;
        }
        period(still);
        assertFalse(controller.isRotate());
        period(sweep);
        assertTrue(controller.isRotate());
    }

    @Test
    public void stillPhoneFacingSouthIsNotRotating() {
        controller.init(RuntimeEnvironment.getApplication());
        float[] south = new float[20];
        for (int i = 0; i < 20; i++) {
            // The readings straddle the ±180° wrap of the azimuth; they are 1° apart, not 359°, so
            // the phone must not count as rotating.
            south[i] = i % 2 == 0 ? 179.5f : 180.5f;
        }
        period(south);
        assertFalse(controller.isRotate());
    }
}

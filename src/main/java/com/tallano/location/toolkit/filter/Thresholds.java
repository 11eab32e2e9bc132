package com.tallano.location.toolkit.filter;

/**
 * Limits beyond which a filter stage rejects a record: deviation in metres, speed in m/s and
 * acceleration in m/s².
 */
public class Thresholds {
    public double maxDeviation;
    public double maxSpeed;
    public double maxAcceleration;

    /**
     * Values are stored unchecked, zero or negative included, and the public fields can still be
     * changed after construction.
     */
    public Thresholds(double maxDeviation, double maxSpeed, double maxAcceleration) {
        this.maxDeviation = maxDeviation;
        this.maxSpeed = maxSpeed;
        this.maxAcceleration = maxAcceleration;
    }
}

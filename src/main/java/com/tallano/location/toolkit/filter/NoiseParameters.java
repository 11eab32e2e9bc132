package com.tallano.location.toolkit.filter;

/**
 * Process noise of a Kalman filter stage, and the largest gap in seconds before it restarts.
 */
public class NoiseParameters {
    public double accelerationNoise;
    public double speedNoise;
    public double maxTimeGap;

    /**
     * Values are stored as given, with no range check.
     */
    public NoiseParameters(double accelerationNoise, double speedNoise, double maxTimeGap) {
        this.accelerationNoise = accelerationNoise;
        this.speedNoise = speedNoise;
        this.maxTimeGap = maxTimeGap;
    }
}

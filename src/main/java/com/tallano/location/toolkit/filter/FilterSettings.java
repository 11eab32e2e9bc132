/*
 * Bundles the limits, noise parameters, smoothing factor and speed ratio that one LocationFilter
 * constructor reads; the constructor stores these references as given, and every field stays
 * public and mutable.
 */
package com.tallano.location.toolkit.filter;

public class FilterSettings {
    public Thresholds positionLimits;
    public Thresholds speedLimits;
    public NoiseParameters positionNoise;
    public NoiseParameters speedNoise;
    public double smoothingAlpha;
    public double speedRatio;

    public FilterSettings(Thresholds posLimits, Thresholds spdLimits, NoiseParameters posNoise, NoiseParameters spdNoise, double smoothingAlpha, double speedRatio) {
        this.positionLimits = posLimits;
        this.speedLimits = spdLimits;
        this.positionNoise = posNoise;
        this.speedNoise = spdNoise;
        this.smoothingAlpha = smoothingAlpha;
        this.speedRatio = speedRatio;
    }
}

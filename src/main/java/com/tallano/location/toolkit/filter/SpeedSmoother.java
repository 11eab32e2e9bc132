/*
 * Exponentially smooths a speed series, restarting from the raw value on the first update or after
 * a gap longer than maxGap.
 */
package com.tallano.location.toolkit.filter;

public class SpeedSmoother {
    private double smoothingFactor = 1.0d;
    private double smoothedValue = 0.0d;
    private double lastTime = -1.0d;
    private double maxGap = 0.0d;

    public SpeedSmoother(double alpha, double maxAge) {
        // alpha outside [0, 1] falls back to 1, which returns each new value unchanged.
        if (alpha >= 0.0d && alpha <= 1.0d) {
            this.smoothingFactor = alpha;
        } else {
            this.smoothingFactor = 1.0d;
        }
        this.maxGap = maxAge;
    }

    public double Update(double newValue, double currentTime) {
        double deltaTime = currentTime - this.lastTime;
        if (this.lastTime <= 0.0d || deltaTime > this.maxGap) {
            this.smoothedValue = newValue;
        } else {
            // With alpha 0.25, a previous value of 8 and a new value of 12 give 0.25·12 + 0.75·8 =
            // 9.
            this.smoothedValue = (this.smoothingFactor * newValue) + ((1.0d - this.smoothingFactor) * this.smoothedValue);
        }
        this.lastTime = currentTime;
        return this.smoothedValue;
    }

    public void Reset(double alpha) {
        this.lastTime = -1.0d;
        this.smoothedValue = 0.0d;
        this.smoothingFactor = alpha;
    }
}

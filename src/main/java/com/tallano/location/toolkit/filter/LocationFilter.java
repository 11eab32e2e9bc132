/*
 * Cascades two Kalman filters and a speed smoother to accept or reject location fixes.
 * processLocationRecord checks required fields and the speed implied since the last accepted fix,
 * runs the fix through positionFilter and gates the estimate on speed, distance from the raw fix
 * and acceleration. It then runs the same fix through speedFilter and gates on speed, on the ratio
 * to the smoothed speed and on distance. Only a fix passing every gate updates lastTime,
 * lastSpeed, lastLat and lastLon, which the next call's gates read, and Reset clears filters,
 * smoother and this history.
 */
package com.tallano.location.toolkit.filter;

import com.tallano.location.toolkit.model.LocationFix;

public class LocationFilter {
    private KalmanFilter positionFilter;
    private KalmanFilter speedFilter;
    /**
     * primaryLimits gate the position stage and secondaryLimits the speed stage.
     */
    private Thresholds primaryLimits;
    private Thresholds secondaryLimits;
    private SpeedSmoother speedSmoother;
    private double smoothingAlpha;
    private double speedRatio;
    private double maxAccuracy = Double.MAX_VALUE;
    private int sourceMask = 0;
    /**
     * Starts at the default 0 until Reset sets -1; every gate treats a value not above 0 as no
     * accepted fix yet.
     */
    private double lastTime;
    private double lastSpeed;
    private double lastLat;
    private double lastLon;

    public LocationFilter(double smoothingAlpha, double speedRatio, double maxAccuracy, int inputMask, double positionMaxDeviation, double positionMaxSpeed, double positionMaxAcceleration, double speedMaxDeviation, double speedMaxSpeed, double speedMaxAcceleration, double positionAccelerationNoise, double positionSpeedNoise, double positionMaxTimeGap, double speedAccelerationNoise, double speedSpeedNoise, double speedMaxTimeGap) {
        this.primaryLimits = new Thresholds(positionMaxDeviation, positionMaxSpeed, positionMaxAcceleration);
        this.secondaryLimits = new Thresholds(speedMaxDeviation, speedMaxSpeed, speedMaxAcceleration);
        NoiseParameters posNoise = new NoiseParameters(positionAccelerationNoise, positionSpeedNoise, positionMaxTimeGap);
        NoiseParameters spdNoise = new NoiseParameters(speedAccelerationNoise, speedSpeedNoise, speedMaxTimeGap);
        this.positionFilter = new KalmanFilter(posNoise);
        this.speedFilter = new KalmanFilter(spdNoise);
        this.smoothingAlpha = smoothingAlpha;
        // The smoother drops its history after a gap longer than the speed filter's maxTimeGap.
        this.speedSmoother = new SpeedSmoother(this.smoothingAlpha, spdNoise.maxTimeGap);
        this.speedRatio = speedRatio;
        this.maxAccuracy = maxAccuracy;
        this.sourceMask = inputMask;
    }

    public LocationFilter(FilterSettings params, double maxAccuracy, int sourceMask) {
        this.primaryLimits = params.positionLimits;
        this.secondaryLimits = params.speedLimits;
        this.positionFilter = new KalmanFilter(params.positionNoise);
        this.speedFilter = new KalmanFilter(params.speedNoise);
        this.smoothingAlpha = params.smoothingAlpha;
        this.speedRatio = params.speedRatio;
        this.speedSmoother = new SpeedSmoother(this.smoothingAlpha, params.speedNoise.maxTimeGap);
        this.maxAccuracy = maxAccuracy;
        this.sourceMask = sourceMask;
    }

    /**
     * Great-circle distance in metres on a 6371000 m sphere from degree inputs; one degree of
     * latitude gives about 111195 m.
     */
    public static double haversine_distance(double lat1, double lon1, double lat2, double lon2) {
        double rLat1 = (lat1 * Math.PI) / 180.0d;
        double rLat2 = (lat2 * Math.PI) / 180.0d;
        double deltaLat = ((lat2 - lat1) * Math.PI) / 180.0d;
        double deltaLon = ((lon2 - lon1) * Math.PI) / 180.0d;
        double a = (Math.sin(deltaLat / 2.0d) * Math.sin(deltaLat / 2.0d)) + (Math.cos(rLat1) * Math.cos(rLat2) * Math.sin(deltaLon / 2.0d) * Math.sin(deltaLon / 2.0d));
        return 6371000.0d * 2.0d * Math.atan2(Math.sqrt(a), Math.sqrt(1.0d - a));
    }

    public void Reset() {
        this.lastTime = -1.0d;
        this.lastSpeed = 0.0d;
        this.lastLat = 0.0d;
        this.lastLon = 0.0d;
        this.positionFilter.FilterReset();
        this.speedFilter.FilterReset();
        this.speedSmoother.Reset(this.smoothingAlpha);
    }

    public void setCascadeFilterParams(double maxAccuracy, int sourceMask, double smoothingAlpha, double speedRatio) {
        this.maxAccuracy = maxAccuracy;
        this.sourceMask = sourceMask;
        this.smoothingAlpha = smoothingAlpha;
        this.speedRatio = speedRatio;
        NoiseParameters speedParams = this.speedFilter.getFilterParameters();
        // A new smoother discards the smoothed speed, while both Kalman filters and the
        // accepted-fix history are kept.
        this.speedSmoother = new SpeedSmoother(this.smoothingAlpha, speedParams.maxTimeGap);
    }

    public boolean checkValidMeasurement(LocationFix rec, double prev_lat, double prev_lon, double prev_time, double speedThreshold) {
        double dt = rec.m_time - prev_time;
        // Steps under 1e-5 count as invalid, so a repeated timestamp is rejected instead of
        // dividing by nearly zero.
        if (dt < 1.0E-5d) {
            return false;
        }
        // Fails once the implied speed reaches the threshold: 100 m in 2 s is 50 m/s and fails a
        // threshold of 50.
        return !(haversine_distance(rec.m_lat, rec.m_lon, prev_lat, prev_lon) / dt >= speedThreshold);
    }

    public boolean checkValidAcceleration(LocationFix rec, double prevSpeed, double prev_time, double accelThreshold) {
        double dt = rec.m_time - prev_time;
        if (dt < 1.0E-5d) {
            return false;
        }
        // The change is taken from the lastSpeed field; 12 m/s after 10 m/s over 0.5 s is 4 m/s²,
        // rejected at a threshold of 4 or less.
        return !(Math.abs((rec.m_speed - this.lastSpeed) / dt) >= accelThreshold);
    }

    public boolean checkValidEstimate(LocationFix prev, LocationFix est, double positionThreshold) {
        // Distance from the raw fix to the estimate in metres; a distance equal to the threshold
        // still passes.
        return !(haversine_distance(prev.m_lat, prev.m_lon, est.m_lat, est.m_lon) > positionThreshold);
    }

    public LocationFix processLocationRecord(LocationFix rec) {
        // Latitude, longitude, time and accuracy are all required. Any fix missing one gets
        // ERROR_INVALID_DATA, and no filter state changes.
        if (!rec.isValid(LocationFix.VALID_LAT) || !rec.isValid(LocationFix.VALID_LON) || !rec.isValid(LocationFix.VALID_TIME) || !rec.isValid(LocationFix.VALID_POS_ACC)) {
            LocationFix outRec = new LocationFix();
            outRec.m_error = LocationFix.ERROR_INVALID_DATA;
            outRec.m_validFields = LocationFix.VALID_ERROR;
            return outRec;
        }
        // The raw fix is compared with the last accepted position before either filter sees it.
        if (this.lastTime > 0.0d && !checkValidMeasurement(rec, this.lastLat, this.lastLon, this.lastTime, this.primaryLimits.maxSpeed)) {
            LocationFix outRec = new LocationFix();
            outRec.m_error = LocationFix.ERROR_REJECT;
            outRec.m_validFields = LocationFix.VALID_ERROR;
            return outRec;
        }
        // ProcessRecord errors, including source-mask, accuracy and time-order rejections, are
        // passed back unchanged.
        LocationFix positionEstimate = this.positionFilter.ProcessRecord(rec, this.maxAccuracy, this.sourceMask);
        if (positionEstimate.isValid(LocationFix.VALID_ERROR) && positionEstimate.m_error != LocationFix.ERROR_NOERROR) {
            return positionEstimate;
        }
        // Rejections from here on return the estimate with ERROR_REJECT, but the position filter
        // has already absorbed the fix by this point.
        if (Math.abs(positionEstimate.m_speed) > this.primaryLimits.maxSpeed) {
            positionEstimate.m_error = LocationFix.ERROR_REJECT;
            positionEstimate.m_validFields |= LocationFix.VALID_ERROR;
            return positionEstimate;
        } else if (!checkValidEstimate(rec, positionEstimate, this.primaryLimits.maxDeviation)) {
            positionEstimate.m_error = LocationFix.ERROR_REJECT;
            positionEstimate.m_validFields |= LocationFix.VALID_ERROR;
            return positionEstimate;
        } else if (this.lastTime > 0.0d && !checkValidAcceleration(positionEstimate, this.lastSpeed, this.lastTime, this.primaryLimits.maxAcceleration)) {
            positionEstimate.m_error = LocationFix.ERROR_REJECT;
            positionEstimate.m_validFields |= LocationFix.VALID_ERROR;
            return positionEstimate;
        } else {
            // The speed filter gets the same raw fix, independent of the position estimate, and
            // only for fixes that passed the position stage.
            LocationFix speedEstimate = this.speedFilter.ProcessRecord(rec, this.maxAccuracy, this.sourceMask);
            if (speedEstimate.isValid(LocationFix.VALID_ERROR) && speedEstimate.m_error != LocationFix.ERROR_NOERROR) {
                return speedEstimate;
            }
            if (Math.abs(speedEstimate.m_speed) > this.secondaryLimits.maxSpeed) {
                speedEstimate.m_error = LocationFix.ERROR_REJECT;
                speedEstimate.m_validFields |= LocationFix.VALID_ERROR;
                return speedEstimate;
            }
            // The smoother is updated before the ratio test, so a speed rejected here still enters
            // the smoothed value; with speedRatio 2 and filteredSpeed 5, a speed of 12 is
            // rejected, and after a smoother restart any speedRatio of at least 1 passes.
            double filteredSpeed = this.speedSmoother.Update(speedEstimate.m_speed, speedEstimate.m_time);
            if (Math.abs(speedEstimate.m_speed) > this.speedRatio * Math.abs(filteredSpeed)) {
                speedEstimate.m_error = LocationFix.ERROR_REJECT;
                speedEstimate.m_validFields |= LocationFix.VALID_ERROR;
                return speedEstimate;
            }
            if (!checkValidEstimate(rec, speedEstimate, this.secondaryLimits.maxDeviation)) {
                speedEstimate.m_error = LocationFix.ERROR_REJECT;
                speedEstimate.m_validFields |= LocationFix.VALID_ERROR;
                return speedEstimate;
            }
            // The accepted history comes from the speed-stage estimate, not from the raw fix or
            // the position estimate.
            this.lastTime = speedEstimate.m_time;
            this.lastSpeed = speedEstimate.m_speed;
            this.lastLat = speedEstimate.m_lat;
            this.lastLon = speedEstimate.m_lon;
            return speedEstimate;
        }
    }
}

/*
 * Runs a four-state Kalman filter over location fixes: state holds latitude and longitude in
 * radians plus north and east velocity in metres per unit of m_time, and covariance packs the
 * symmetric 4x4 error matrix in metre units. ProcessRecord gates each fix, then either restarts
 * the filter from it or calls Predict followed by Correction. Predict writes only predictedState
 * and predictedCovariance, and Correction reads those and writes state, covariance and lastTime,
 * so Correction must follow a successful Predict. ConvertStateToLocation turns either array pair
 * back into a LocationFix in degrees, and FilterReset zeroes everything and marks lastTime unset
 * with -1.
 */
package com.tallano.location.toolkit.filter;

import com.tallano.location.toolkit.model.LocationFix;

public class KalmanFilter {
    /**
     * Acceleration noise feeds the process noise in Predict, speed noise seeds the velocity
     * variances on a restart, and maxTimeGap decides when ProcessRecord restarts instead of
     * predicting.
     */
    private NoiseParameters filterParameters;
    /**
     * Packed upper triangle of the predicted 4x4 covariance, row by row: indices 0-3 are latitude
     * against latitude, longitude, north and east velocity; 4-6 are longitude against longitude
     * and the two velocities; 7-8 are north velocity against itself and east velocity; 9 is east
     * velocity variance.
     */
    private double[] predictedCovariance;
    private double[] predictedState;
    /**
     * Time of the last corrected or restarting fix; -1 means no fix yet, which sends ProcessRecord
     * to its restart branch, and Predict never changes it.
     */
    private double lastTime = -1.0d;
    /**
     * Same packing as predictedCovariance; written by Correction and by the restart branch of
     * ProcessRecord.
     */
    private double[] covariance;
    /**
     * Latitude and longitude in radians, then north and east velocity; Correction writes it from
     * predictedState.
     */
    private double[] state;

    public NoiseParameters getFilterParameters() {
        return this.filterParameters;
    }

    // Meridian radius of curvature on the WGS84 ellipsoid
    public double getM(double lat) {
        // lat is in radians and the result is in metres, about 6335439 m at the equator and larger
        // toward the poles.
        double sinLat = Math.sin(lat);
        return 6378137.0d * (1.0d - Math.pow(0.081819190842622d, 2.0d)) / Math.pow(1.0d - Math.pow(0.081819190842622d * sinLat, 2.0d), 1.5d);
    }

    // Prime vertical radius of curvature on the WGS84 ellipsoid
    public double getN(double lat) {
        // Also takes radians; at the equator the sine is 0, so the result equals the 6378137 m
        // semi-major axis.
        return 6378137.0d / Math.pow(1.0d - Math.pow(0.081819190842622d * Math.sin(lat), 2.0d), 0.5d);
    }

    public KalmanFilter(double accelerationNoise, double speedNoise, double maxTimeGap) {
        this.predictedState = new double[4];
        this.state = new double[4];
        this.predictedCovariance = new double[10];
        this.covariance = new double[10];
        // The arrays are allocated before FilterReset because it writes into every slot of them.
        FilterReset();
        this.filterParameters = new NoiseParameters(accelerationNoise, speedNoise, maxTimeGap);
    }

    public KalmanFilter(NoiseParameters noiseParams) {
        this.predictedState = new double[4];
        this.state = new double[4];
        this.predictedCovariance = new double[10];
        this.covariance = new double[10];
        FilterReset();
        // The NoiseParameters object is kept by reference, so changes made to it later take effect
        // in this filter.
        this.filterParameters = noiseParams;
    }

    public void FilterReset() {
        // After this, the next ProcessRecord call takes the restart branch because lastTime is -1.
        this.lastTime = -1.0d;
        for (int i = 0; i < 4; i++) {
            this.predictedState[i] = 0.0d;
            this.state[i] = 0.0d;
        }
        for (int i = 0; i < 10; i++) {
            this.predictedCovariance[i] = 0.0d;
            this.covariance[i] = 0.0d;
        }
    }

    public LocationFix ConvertStateToLocation(int filterPhase, double timestamp) {
        double[] stateVector = new double[6];
        LocationFix outRecord = new LocationFix();
        // Phase 1 reads the predicted arrays; any other value reads the corrected ones.
        if (filterPhase == 1) {
            stateVector[0] = this.predictedState[0];
            stateVector[1] = this.predictedState[1];
            stateVector[2] = this.predictedState[2];
            stateVector[3] = this.predictedState[3];
            // Only the two position variances, indices 0 and 4, are carried; velocity uncertainty
            // is not reported.
            stateVector[4] = this.predictedCovariance[0];
            stateVector[5] = this.predictedCovariance[4];
        } else {
            stateVector[0] = this.state[0];
            stateVector[1] = this.state[1];
            stateVector[2] = this.state[2];
            stateVector[3] = this.state[3];
            stateVector[4] = this.covariance[0];
            stateVector[5] = this.covariance[4];
        }
        outRecord.m_time = timestamp;
        // Dividing by the degree-to-radian factor turns the radian state back into degrees.
        outRecord.m_lat = stateVector[0] / 0.017453292519943295d;
        outRecord.m_lon = stateVector[1] / 0.017453292519943295d;
        // atan2(east, north) gives heading clockwise from north in (-180, 180]; north 0 and east 5
        // give 90, while north -1 and east -1 give -135, which the next step wraps to 225.
        outRecord.m_heading = (float) (Math.atan2(stateVector[3], stateVector[2]) / 0.017453292519943295d);
        if (outRecord.m_heading < 0.0d) {
            outRecord.m_heading += 360.0d;
        }
        // Speed is the magnitude of the north and east velocity pair.
        outRecord.m_speed = (float) Math.sqrt((stateVector[2] * stateVector[2]) + (stateVector[3] * stateVector[3]));
        double latErrorMeters = Math.sqrt(stateVector[4]);
        double lonErrorMeters = Math.sqrt(stateVector[5]);
        // The two variances end up summed under one root: 12.5 and 12.5 m² give 5 m, the same
        // value a fix with m_pos_acc 5 produces through the 0.707107 split.
        outRecord.m_pos_acc = (float) Math.sqrt((latErrorMeters * latErrorMeters) + (lonErrorMeters * lonErrorMeters));
        outRecord.m_src = LocationFix.SRC_SMOOTH;
        outRecord.m_error = LocationFix.ERROR_NOERROR;
        outRecord.m_validFields = 507;
        return outRecord;
    }

    public LocationFix Predict(double timestamp, double latitudeRadians, double altitude) {
        LocationFix errorRecord = new LocationFix();
        // The step is measured from lastTime, which only Correction and the restart set, so
        // repeated Predict calls all start from the same corrected state.
        double deltaTime = timestamp - this.lastTime;
        // A zero or backwards time step returns ERROR_INVALID_DATA and leaves the predicted arrays
        // unchanged.
        if (deltaTime <= 0.0d) {
            errorRecord.m_error = LocationFix.ERROR_INVALID_DATA;
            errorRecord.m_validFields = LocationFix.VALID_ERROR;
            return errorRecord;
        }
        double dt2 = deltaTime * deltaTime;
        double dt3 = dt2 * deltaTime;
        double dt4 = dt3 * deltaTime;
        // Radii convert metre distances to radians: north motion over the meridian radius, east
        // motion over the parallel-circle radius (N + altitude)·cos(lat), which approaches 0 near
        // a pole.
        double meridianRadius = getM(latitudeRadians) + altitude;
        double parallelRadius = (getN(latitudeRadians) + altitude) * Math.cos(latitudeRadians);
        double processNoiseVar = this.filterParameters.accelerationNoise * this.filterParameters.accelerationNoise;
        // Constant-velocity model: positions advance by velocity times the step and velocities
        // carry over unchanged.
        this.predictedState[0] = this.state[0] + ((deltaTime * this.state[2]) / meridianRadius);
        this.predictedState[1] = this.state[1] + ((deltaTime * this.state[3]) / parallelRadius);
        this.predictedState[2] = this.state[2];
        this.predictedState[3] = this.state[3];
        // These lines form F P Fᵀ for the constant-velocity transition entry by entry; latitude
        // variance, for example, gains 2·dt·P(lat,vN) plus dt²·P(vN,vN).
        this.predictedCovariance[0] = this.covariance[0] + (this.covariance[2] * deltaTime) + (deltaTime * (this.covariance[2] + (deltaTime * this.covariance[7])));
        this.predictedCovariance[1] = this.covariance[1] + (this.covariance[5] * deltaTime) + (deltaTime * (this.covariance[3] + (deltaTime * this.covariance[8])));
        this.predictedCovariance[2] = this.covariance[2] + (deltaTime * this.covariance[7]);
        this.predictedCovariance[3] = this.covariance[3] + (deltaTime * this.covariance[8]);
        this.predictedCovariance[4] = this.covariance[4] + (this.covariance[6] * deltaTime) + (deltaTime * (this.covariance[6] + (deltaTime * this.covariance[9])));
        this.predictedCovariance[5] = this.covariance[5] + (deltaTime * this.covariance[8]);
        this.predictedCovariance[6] = this.covariance[6] + (deltaTime * this.covariance[9]);
        this.predictedCovariance[7] = this.covariance[7];
        this.predictedCovariance[8] = this.covariance[8];
        this.predictedCovariance[9] = this.covariance[9];
        // Adds white-acceleration noise q·[dt⁴/4, dt³/2; dt³/2, dt²] on each axis with q =
        // accelerationNoise²; with accelerationNoise 1 and dt 2 the position variance, the
        // position-velocity term and the velocity variance each grow by 4, while cross-axis
        // entries get nothing.
        this.predictedCovariance[0] += (processNoiseVar * dt4) / 4.0d;
        this.predictedCovariance[2] += (processNoiseVar * dt3) / 2.0d;
        this.predictedCovariance[4] += (processNoiseVar * dt4) / 4.0d;
        this.predictedCovariance[6] += (processNoiseVar * dt3) / 2.0d;
        this.predictedCovariance[7] += processNoiseVar * dt2;
        this.predictedCovariance[9] += processNoiseVar * dt2;
        return ConvertStateToLocation(1, timestamp);
    }

    public LocationFix Correction(LocationFix measurement, double latitudeRadians, double altitude) {
        // The radii use the latitude passed in, which ProcessRecord takes from the corrected state
        // before prediction.
        double meridianRadius = getM(latitudeRadians) + altitude;
        double parallelRadius = (getN(latitudeRadians) + altitude) * Math.cos(latitudeRadians);
        // The 0.707107 factor splits m_pos_acc evenly between north and east, so each axis
        // variance is half of m_pos_acc²; 10 m gives 50 m² per axis.
        double horizontalStd = 0.707107d * measurement.m_pos_acc;
        double measurementVarN = horizontalStd * horizontalStd;
        double measurementVarE = horizontalStd * horizontalStd;
        // Innovation covariance S = H P Hᵀ + R uses only the position block: m and m3 on the
        // diagonal, crossTerm off it.
        double m = this.predictedCovariance[0] + measurementVarN;
        double crossTerm = this.predictedCovariance[1];
        double m3 = this.predictedCovariance[4] + measurementVarE;
        // Normalize the 2x2 innovation covariance before inverting it
        double k = 1.0d / m;
        double m4 = k * m;
        double t = k * crossTerm;
        double m5 = k * m3;
        // After scaling by 1/m, det is the true determinant divided by m²; m = m3 = 25 with
        // crossTerm 0 gives det 1, well above the 1e-7 cutoff.
        double det = (m4 * m5) - (t * t);
        // A nearly singular innovation matrix returns ERROR_SYSTEM and leaves state, covariance
        // and lastTime unchanged.
        if (det < 1.0E-7d) {
            LocationFix outRecord = new LocationFix();
            outRecord.m_error = LocationFix.ERROR_SYSTEM;
            outRecord.m_validFields = LocationFix.VALID_ERROR;
            return outRecord;
        }
        // m1, t2 and m2 are the entries of S⁻¹: k2 = m/D undoes the scaling, so m1 = m3/D, t2 =
        // -crossTerm/D and m2 = m/D with D = m·m3 − crossTerm².
        double k2 = k / det;
        double m1 = k2 * m5;
        double t2 = (-k2) * t;
        double m2 = k2 * m4;
        // Gain K = P Hᵀ S⁻¹ as a 4x2 matrix stored row by row: pairs (0,1) for latitude, (2,3)
        // longitude, (4,5) north velocity and (6,7) east velocity.
        double[] kFactorMatrix = {(this.predictedCovariance[0] * m1) + (this.predictedCovariance[1] * t2), (this.predictedCovariance[0] * t2) + (this.predictedCovariance[1] * m2), (this.predictedCovariance[1] * m1) + (this.predictedCovariance[4] * t2), (this.predictedCovariance[1] * t2) + (this.predictedCovariance[4] * m2), (this.predictedCovariance[2] * m1) + (this.predictedCovariance[5] * t2), (this.predictedCovariance[2] * t2) + (this.predictedCovariance[5] * m2), (this.predictedCovariance[3] * m1) + (this.predictedCovariance[6] * t2), (this.predictedCovariance[3] * t2) + (this.predictedCovariance[6] * m2)};
        // Innovations are turned from radians into metres with the same radii so the metre-unit
        // gain applies; the position corrections are divided back into radians just below.
        double scaledLatError = ((measurement.m_lat * 0.017453292519943295d) - this.predictedState[0]) * meridianRadius;
        double scaledLonError = ((measurement.m_lon * 0.017453292519943295d) - this.predictedState[1]) * parallelRadius;
        this.state[0] = this.predictedState[0] + ((kFactorMatrix[0] * scaledLatError) + (kFactorMatrix[1] * scaledLonError)) / meridianRadius;
        this.state[1] = this.predictedState[1] + ((kFactorMatrix[2] * scaledLatError) + (kFactorMatrix[3] * scaledLonError)) / parallelRadius;
        this.state[2] = this.predictedState[2] + (kFactorMatrix[4] * scaledLatError) + (kFactorMatrix[5] * scaledLonError);
        this.state[3] = this.predictedState[3] + (kFactorMatrix[6] * scaledLatError) + (kFactorMatrix[7] * scaledLonError);
        // Covariance update P − K H P in the packed layout; every line reads only
        // predictedCovariance, so the order of these writes does not matter.
        this.covariance[0] = this.predictedCovariance[0] - ((kFactorMatrix[0] * this.predictedCovariance[0]) + (kFactorMatrix[1] * this.predictedCovariance[1]));
        this.covariance[1] = this.predictedCovariance[1] - ((kFactorMatrix[0] * this.predictedCovariance[1]) + (kFactorMatrix[1] * this.predictedCovariance[4]));
        this.covariance[2] = this.predictedCovariance[2] - ((kFactorMatrix[0] * this.predictedCovariance[2]) + (kFactorMatrix[1] * this.predictedCovariance[5]));
        this.covariance[3] = this.predictedCovariance[3] - ((kFactorMatrix[0] * this.predictedCovariance[3]) + (kFactorMatrix[1] * this.predictedCovariance[6]));
        this.covariance[4] = this.predictedCovariance[4] - ((kFactorMatrix[2] * this.predictedCovariance[1]) + (kFactorMatrix[3] * this.predictedCovariance[4]));
        this.covariance[5] = this.predictedCovariance[5] - ((kFactorMatrix[2] * this.predictedCovariance[2]) + (kFactorMatrix[3] * this.predictedCovariance[5]));
        this.covariance[6] = this.predictedCovariance[6] - ((kFactorMatrix[2] * this.predictedCovariance[3]) + (kFactorMatrix[3] * this.predictedCovariance[6]));
        this.covariance[7] = this.predictedCovariance[7] - ((kFactorMatrix[4] * this.predictedCovariance[2]) + (kFactorMatrix[5] * this.predictedCovariance[5]));
        this.covariance[8] = this.predictedCovariance[8] - ((kFactorMatrix[4] * this.predictedCovariance[3]) + (kFactorMatrix[5] * this.predictedCovariance[6]));
        this.covariance[9] = this.predictedCovariance[9] - ((kFactorMatrix[6] * this.predictedCovariance[3]) + (kFactorMatrix[7] * this.predictedCovariance[6]));
        // The next Predict measures its time step from this measurement time.
        this.lastTime = measurement.m_time;
        return ConvertStateToLocation(2, measurement.m_time);
    }

    /**
     * Rejects fixes whose source bits intersect inputMask, fixes missing required fields, and
     * fixes with m_pos_acc above maxAccuracy. All of these return ERROR_INVALID_DATA without
     * touching state.
     */
    public LocationFix ProcessRecord(LocationFix rec, double maxAccuracy, int inputMask) {
        // A fix without a source flag skips the mask test entirely.
        if (rec.isValid(LocationFix.VALID_SRC) && (rec.m_src & inputMask) != 0) {
            LocationFix outRecord = new LocationFix();
            outRecord.m_error = LocationFix.ERROR_INVALID_DATA;
            outRecord.m_validFields = LocationFix.VALID_ERROR;
            return outRecord;
        } else if (!rec.isValid(LocationFix.VALID_LAT) || !rec.isValid(LocationFix.VALID_LON) || !rec.isValid(LocationFix.VALID_TIME) || !rec.isValid(LocationFix.VALID_POS_ACC)) {
            LocationFix outRecord = new LocationFix();
            outRecord.m_error = LocationFix.ERROR_INVALID_DATA;
            outRecord.m_validFields = LocationFix.VALID_ERROR;
            return outRecord;
        } else {
            if (rec.isValid(LocationFix.VALID_POS_ACC) && rec.m_pos_acc > maxAccuracy) {
                LocationFix outRecord = new LocationFix();
                outRecord.m_error = LocationFix.ERROR_INVALID_DATA;
                outRecord.m_validFields = LocationFix.VALID_ERROR;
                return outRecord;
            }
            double positionVariance = (rec.m_pos_acc * 0.707107d) * (rec.m_pos_acc * 0.707107d);
            // speedNoise squared seeds both velocity variances when the filter restarts.
            double speedVariance = this.filterParameters.speedNoise * this.filterParameters.speedNoise;
            double deltaTime = 0.0d;
            // With lastTime at -1 the step stays 0, so the first fix cannot fail the
            // backwards-time test and reaches the restart branch.
            if (this.lastTime > 0.0d) {
                deltaTime = rec.m_time - this.lastTime;
            }
            if (deltaTime < 0.0d) {
                LocationFix outRecord = new LocationFix();
                outRecord.m_error = LocationFix.ERROR_INVALID_DATA;
                outRecord.m_validFields = LocationFix.VALID_ERROR;
                return outRecord;
            } else if (this.lastTime < 0.0d || deltaTime > this.filterParameters.maxTimeGap) {
                // First fix or too long a gap: restart the filter from this measurement
                FilterReset();
                // Restart: position comes straight from the fix, velocity is zero and every
                // cross-covariance is zero.
                this.state[0] = rec.m_lat * 0.017453292519943295d;
                this.state[1] = rec.m_lon * 0.017453292519943295d;
                this.state[2] = 0.0d;
                this.state[3] = 0.0d;
                this.covariance[0] = positionVariance;
                this.covariance[1] = 0.0d;
                this.covariance[2] = 0.0d;
                this.covariance[3] = 0.0d;
                this.covariance[4] = positionVariance;
                this.covariance[5] = 0.0d;
                this.covariance[6] = 0.0d;
                this.covariance[7] = speedVariance;
                this.covariance[8] = 0.0d;
                this.covariance[9] = speedVariance;
                this.lastTime = rec.m_time;
                // The output flags the restart, and altitude is copied through because the filter
                // does not estimate it.
                LocationFix outRecord = ConvertStateToLocation(2, rec.m_time);
                outRecord.m_reset_flag = true;
                outRecord.m_validFields |= LocationFix.VALID_RESET_FLAG;
                if (rec.isValid(LocationFix.VALID_ALT)) {
                    outRecord.m_alt = rec.m_alt;
                    outRecord.m_validFields |= LocationFix.VALID_ALT;
                }
                return outRecord;
            } else {
                // Altitude, 0 when absent, only shifts the radii used in Predict and Correction.
                double altitude = 0.0d;
                if (rec.isValid(LocationFix.VALID_ALT)) {
                    altitude = rec.m_alt;
                }
                // A failed Predict (deltaTime 0) returns its error, and state is left unchanged.
                LocationFix predicted = Predict(rec.m_time, this.state[0], altitude);
                if (predicted.m_error != LocationFix.ERROR_NOERROR) {
                    return predicted;
                }
                // A Correction ERROR_SYSTEM result is returned as it is, still receiving altitude
                // when the fix has one.
                LocationFix outRecord = Correction(rec, this.state[0], altitude);
                if (rec.isValid(LocationFix.VALID_ALT)) {
                    outRecord.m_alt = rec.m_alt;
                    outRecord.m_validFields |= LocationFix.VALID_ALT;
                }
                return outRecord;
            }
        }
    }
}

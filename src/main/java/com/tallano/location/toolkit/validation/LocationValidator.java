package com.tallano.location.toolkit.validation;

import android.location.Location;

public class LocationValidator {
    /**
     * True when there is a fix and it is older than maxAgeMs, i.e. the GPS result has timed out.
     */
    public static boolean isValid(Location location, long maxAgeMs) {
        // A fix exactly maxAgeMs old is not timed out, and a null fix never is.
        return location != null && System.currentTimeMillis() - location.getTime() > maxAgeMs;
    }
}

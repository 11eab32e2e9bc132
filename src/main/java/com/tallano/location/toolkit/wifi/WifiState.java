/*
 * Wi-Fi radio states; UNKNOWN also covers unreadable or unmatched platform states.
 */
package com.tallano.location.toolkit.wifi;

public enum WifiState {
    DISABLED, DISABLING, ENABLED, ENABLING, UNKNOWN;
}

/*
 * Key-value entry used for a scanned network's capability list.
 */
package com.tallano.location.toolkit.wifi;

public interface Pair {
    public String getKey();
    public String getValue();
}

/*
 * Immutable key and value, both set in the constructor and returned unchanged by the two getters;
 * either may be null.
 */
package com.tallano.location.toolkit.wifi;

public class KeyValuePair implements Pair {
    private final String key;
    private final String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }
}

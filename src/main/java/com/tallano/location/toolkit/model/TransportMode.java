/*
 * Serializable enum of four transport modes: AUTO, DRIVING, RIDING and WALKING.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

/**
 * 交通方式
 *
 */

public enum TransportMode implements Serializable {
    AUTO,
    DRIVING,
    RIDING,
    WALKING
}

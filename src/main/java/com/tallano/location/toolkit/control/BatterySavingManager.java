/*
 * Contract for a power-saving profile: init, start, stop, then query isActive and sensor speed.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;

import com.tallano.location.toolkit.model.LocationConfig;

public interface BatterySavingManager {

     void init(Context context);

    void startProfile(final int interval, int initDelay, LocationConfig locationConfig);


    void stopProfile();

    boolean isActive();

    double getSensorSpeed();

}

/*
 * Lifecycle contract: init with device info, start with interval, delay and config, process per
 * tick, stop, destroy, report running.
 */
package com.tallano.location.toolkit.control;

import com.tallano.location.toolkit.model.DeviceInfo2;
import com.tallano.location.toolkit.model.LocationConfig;

public interface Controller
{
    void init(DeviceInfo2 clientConfig);

    void start(int interval, int delay, LocationConfig locationConfig);

    void stop();

    void onDestroy();

    void process();



    boolean isRunning();

}

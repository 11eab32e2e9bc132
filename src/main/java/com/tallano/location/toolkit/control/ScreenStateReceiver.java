/*
 * Listens for screen on and off broadcasts and stops or restarts every controller added to it,
 * keyed by class name. register stores the config and registers the receiver. addController
 * records each controller with its interval and delay. unregister drops both, so a later client
 * starts over. Broadcasts are ignored while there is no config, while config.isCanLockLocation is
 * true, or while no controller is registered, and screenOn then stays unchanged. On screen on,
 * each controller is restarted with its own stored interval and delay but with the receiver's
 * shared config.
 */
package com.tallano.location.toolkit.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tallano.location.toolkit.model.ControllerItem;
import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScreenStateReceiver extends BroadcastReceiver
{
    private LocationConfig config;
    private Map<String, ControllerItem> controllers;
    private static ScreenStateReceiver instance;
    /**
     * Starts true and changes only when a broadcast passes every guard in onReceive.
     */
    private volatile boolean screenOn;

    public static ScreenStateReceiver getInstance() {
        return ScreenStateReceiver.instance;
    }

    boolean isScreenOn() {
        return this.screenOn;
    }

    private ScreenStateReceiver() {
        this.controllers = new ConcurrentHashMap<String, ControllerItem>();
        this.screenOn = true;
    }

    public void onReceive(final Context context, final Intent intent) {
        try {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            // When locking is allowed, the controllers keep running with the screen off, so
            // neither action is handled.
            if (this.config == null || this.config.isCanLockLocation) {
                return;
            }
            if (this.controllers == null) {
                return;
            }
            if (this.controllers.size() == 0) {
                return;
            }
            switch (intent.getAction()) {
                case "android.intent.action.SCREEN_OFF": {
                    this.screenOn = false;
                    LogUtil.e("CONTROL_SERVICE", "[screen]screen off");
                    for (final ControllerItem controllerItem : this.controllers.values()) {
                        if (controllerItem.controller != null) {
                            controllerItem.controller.stop();
                        }
                    }
                    break;
                }
                case "android.intent.action.SCREEN_ON": {
                    this.screenOn = true;
                    LogUtil.e("CONTROL_SERVICE", "[screen]screen on");
                    for (final ControllerItem controllerItem : this.controllers.values()) {
                        if (controllerItem.controller != null) {
                            controllerItem.controller.start(controllerItem.interval, controllerItem.delay, this.config);
                        }
                    }
                    this.screenOn = true;
                    break;
                }
            }
        }
        catch (Throwable t) {
            // A failure in one controller's stop or start is logged and ends the loop, so
            // controllers after it in the map are not handled for this broadcast.
            LogUtil.e("CONTROL_SERVICE", "[screen]screen " + t.toString());
        }
    }

    public void register(final Context context, final LocationConfig locateConfig) {
        // Only the first call after unregister registers the receiver; later calls change nothing,
        // and setConfig must be used to replace the config.
        if (this.config == null) {
            this.config = locateConfig;
            try {
                final IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.SCREEN_ON");
                filter.addAction("android.intent.action.SCREEN_OFF");
                // With a null context the config is still stored but no receiver is registered, so
                // no broadcast arrives until unregister and a new register.
                if (context != null) {
                    context.registerReceiver(this, filter);
                }
            }
            catch (Throwable t) {}
        }
    }

    public void setConfig(final LocationConfig locateConfig) {
        if (locateConfig != null) {
            this.config = locateConfig;
        }
    }

    public void unregister(final Context context) {
        try {
            if (context != null) {
                // Exceptions, such as the one thrown for a receiver that was never registered, are
                // swallowed, so the state below is still reset.
                context.unregisterReceiver(this);
            }
        }
        catch (Throwable t) {}
        // The destroyed client's config and controllers are forgotten, so the next client
        // registers again with its own.
        this.config = null;
        this.controllers.clear();
    }

    public void addController(final Controller controller, final int interval, final int delay) {
        // A null controller throws inside the try, and nothing is added.
        try {
            final ControllerItem controllerItem = new ControllerItem();
            // Every item is created with this flag off.
            controllerItem.isControllerNeedToContinueAfterScreenOn = false;
            controllerItem.controller = controller;
            controllerItem.interval = interval;
            controllerItem.delay = delay;
            // Controllers are keyed by class name, so a second instance of the same class is
            // ignored and the first one stays registered until unregister.
            if (this.controllers.get(controller.getClass().getName()) == null) {
                this.controllers.put(controller.getClass().getName(), controllerItem);
            }
        }
        catch (Throwable t) {}
    }

    static {
        ScreenStateReceiver.instance = new ScreenStateReceiver();
    }
}

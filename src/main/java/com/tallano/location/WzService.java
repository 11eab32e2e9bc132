/*
 * Android Service that forwards its lifecycle callbacks to an ILocationService chosen in onCreate.
 * That implementation is obtained by reflection from a ServiceManager class, or is a
 * ServiceDefault when the lookup throws an Exception. onCreate also asks an UpdateManager class,
 * by reflection, to check for updates and ignores any failure. Each callback catches Throwable and
 * falls back to a fixed result when no implementation was set, so errors from the implementation
 * do not reach the system.
 */
package com.tallano.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.tallano.location.api.ILocationService;
import com.tallano.location.toolkit.ServiceDefault;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 定位服务，优先通过反射加载动态实现，加载失败时使用默认实现
 */
public final class WzService extends Service {
    public Context appContext = null;
    private ILocationService locationService;
    public static boolean running = false;

    @SuppressLint("NewApi")
    public void onCreate() {
        // A Throwable anywhere here is dropped. locationService stays null if creation failed, or
        // stays half set up if its own onCreate threw, and in either case startUpdateCheck is
        // skipped.
        try {
            this.appContext = this.getApplicationContext();
            this.locationService = this.createLocationService();
            this.locationService.onCreate(this);
            this.startUpdateCheck();
        } catch (Throwable e) {
        }

    }

    private ILocationService createLocationService() {
        try {
            // Only Exception is caught, so an Error from the reflective load reaches onCreate's
            // catch, and no ServiceDefault is used.
            return this.loadManagerService();
        } catch (Exception e) {
            return new ServiceDefault();
        }
    }

    private void startUpdateCheck() {
        try {
            this.checkUpdate();
        } catch (Exception e) {
        }

    }

    private ILocationService loadManagerService() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class clazz = Class.forName("com.tallano.location.dynamic.ServiceManager");
        Method getManager = clazz.getMethod("getManager");
        Method getILocationService = clazz.getMethod("getILocationService", Context.class);
        // getManager is static, so the receiver passed to invoke is ignored; the returned manager
        // then builds the service with this Service as its Context.
        Object manager = getManager.invoke(clazz, (Object[]) null);
        return (ILocationService) getILocationService.invoke(manager, this);
    }

    private void checkUpdate() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class clazz = Class.forName("com.tallano.location.dynamic.UpdateManager");
        Method checkUpdate = clazz.getMethod("checkUpdate", Context.class);
        checkUpdate.invoke(clazz, this);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (this.locationService == null) {
                // without an implementation the system is not asked to restart the service
                return START_NOT_STICKY;
            } else {
                return this.locationService.onStartCommand(intent, flags, startId);
            }
        } catch (Throwable e) {
            return START_NOT_STICKY;
        }
    }

    public IBinder onBind(Intent intent) {
        try {
            if (this.locationService == null) {
                return null;
            } else {
                return this.locationService.onBind(intent);
            }
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean onUnbind(Intent intent) {
        try {
            // With no implementation this returns true, which asks the system to call onRebind
            // later.
            return this.locationService == null || this.locationService.onUnBind(intent);
        } catch (Throwable e) {
            return false;
        }
    }

    public void onDestroy() {
        try {
            WzService.running = false;
            this.locationService.onDestroy();
        } catch (Throwable e) {
        }
    }
}

/*
 * Lifecycle contract that WzService forwards its Service callbacks to, plus version reporting;
 * ServiceDefault is the local implementation.
 */
package com.tallano.location.api;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public interface ILocationService {

    void onCreate(Context context);

    int onStartCommand(Intent intent, int flags, int startId);

    IBinder onBind(Intent intent);

    boolean onUnBind(Intent intent);

    void onDestroy();

    String getVersion();

    int getVersionCode();
}

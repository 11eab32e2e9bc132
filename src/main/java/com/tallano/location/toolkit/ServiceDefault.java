/*
 * Local ILocationService that runs a Messenger-based command loop. onCreate starts a
 * HandlerThread, and onBind hands clients the Messenger whose ServiceHandler handles each message,
 * so commands run one at a time on that thread. Message 1 loads app identity into sdkInfo and
 * records the client's replyTo messenger. Message 7 loads a LocationConfig and builds the sensor
 * and location controllers. Later codes start, stop, destroy, relay or add fences, reading and
 * replacing the shared controllers, option, sdkInfo and initialized flag.
 */
package com.tallano.location.toolkit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.api.ILocationService;
import com.tallano.location.toolkit.control.Controller;
import com.tallano.location.toolkit.control.GeoFenceServiceController;
import com.tallano.location.toolkit.control.GeoFenceManager;
import com.tallano.location.toolkit.control.LocationServiceController;
import com.tallano.location.toolkit.control.ScreenStateReceiver;
import com.tallano.location.toolkit.control.SensorController;
import com.tallano.location.toolkit.control.WifiLocationController;
import com.tallano.location.toolkit.model.GeoFence;
import com.tallano.location.toolkit.model.DeviceInfo2;
import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.utils.AppInfoUtil;
import com.tallano.location.toolkit.utils.DeviceUtils;
import com.tallano.location.toolkit.utils.ThreadUtil;
import com.tallano.location.toolkit.utils.LastLocationCache;
import com.tallano.location.toolkit.utils.ConfigManager;
import com.tallano.location.toolkit.utils.SerializationUtil;
import com.tallano.location.toolkit.utils.VerifyManager;

/**
 * 此处是本地的定位实现，是一个默认的实现方案
 */
public final class ServiceDefault implements ILocationService {
    private Context context;
    /**
     * Holds defaults until message 7 delivers a serialized LocationConfig; its serviceMode,
     * frequency, interval and ids then drive the controllers and sdkInfo.
     */
    private LocationConfig option = new LocationConfig();
    /**
     * Set by message 7 so that a repeated 7 is ignored; messages 3, 6, 10 and 11 clear it, so the
     * next 7 reloads the option and rebuilds the controllers.
     */
    private boolean initialized = false;
    private ServiceHandler serviceHandler = null;
    private Messenger messenger = null;
    /**
     * Taken from replyTo of message 1; until then sendReply hits a null messenger and the reply is
     * silently dropped.
     */
    private Messenger replyMessenger = null;
    private VerifyManager localStore;
    private Controller locationController;
    private GeoFenceManager offlineFenceManager;
    private Controller sensorController;
    /**
     * App and device identity handed to each controller's init; loadAppInfo and
     * applyOptionToSdkInfo fill it, so a controller built before those calls sees whatever the
     * fields held at that time.
     */
    private DeviceInfo2 sdkInfo;

    public ServiceDefault() {
    }

    private void initThread() {
        // All messages and the controllers' looper share this one thread; the shared
        // uncaught-exception handler is set before the thread starts.
        HandlerThread thread = new HandlerThread("service-thread");
        thread.setUncaughtExceptionHandler(ThreadUtil.EXCEPTION_HANDLER);
        thread.start();
        this.serviceHandler = new ServiceHandler(thread.getLooper());
        this.messenger = new Messenger(this.serviceHandler);
        this.offlineFenceManager = GeoFenceManager.getInstance();
    }

    public IBinder onBind(Intent intent) {
        // Relies on onCreate having built the messenger; clients send the numeric codes that
        // ServiceHandler switches on.
        return this.messenger.getBinder();
    }

    public boolean onUnBind(Intent intent) {
        // Returning false tells the system not to call onRebind when a client binds again.
        return false;
    }

    public void onCreate(Context context) {
        LogUtil.e("DYLOAD", "启动版本名：" + this.getVersion() + " 版本号：" + this.getVersionCode() + " isDynamic:false");
        this.context = context;
        this.initThread();

        this.sdkInfo = new DeviceInfo2();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; WzService
        // passes this value through.
        return Service.START_STICKY;
    }

    public int getVersionCode() {
        return 720;
    }

    public void onDestroy() {
        this.release();
        // the service's thread ends with the service, after the messages already queued
        this.serviceHandler.getLooper().quitSafely();
    }

    public String getVersion() {
        return "7.2.0";
    }

    private void release() {
        // Nulling the controllers makes the next message 2 or 9 build fresh ones through the
        // create methods; the fence manager is left as it is.
        LastLocationCache.getInstance().destroy();
        if(this.sensorController != null) {
            this.sensorController.onDestroy();
            this.sensorController = null;
        }

        if(this.locationController != null) {
            this.locationController.onDestroy();
            this.locationController = null;
        }

    }

    private void sendReply(Message message) {
        try {
            // Any failure, such as a null replyMessenger before message 1 or a client whose
            // process is gone, loses the reply without notice.
            this.replyMessenger.send(message);
        } catch (Exception e) {
        }

    }

    private void applyOptionToSdkInfo(Bundle bundle) {
        if(bundle != null) {
            // userAgent joins product and version: for example, product "Demo" gives "Demo/7.2.0",
            // and a bundle without "Product" gives "null/7.2.0".
            this.sdkInfo.product = bundle.getString("Product");
            this.sdkInfo.userAgent = this.sdkInfo.product + "/" + this.getVersion();
        }

        // deviceId and tenant are overwritten only by non-empty option values, so blank values
        // keep what loadAppInfo found.
        if(!TextUtils.isEmpty(this.option.deviceId)) {
            this.sdkInfo.deviceId = this.option.deviceId;
        }

        if(!TextUtils.isEmpty(this.option.userId)) {
            this.sdkInfo.tenant = this.option.userId;
        }

        // The option's apiKey is used only as a fallback when no key was found for the app. If
        // message 1 arrives after message 7, loadAppInfo then overwrites both apiKey and deviceId.
        if(TextUtils.isEmpty(this.sdkInfo.apiKey)) {
            this.sdkInfo.apiKey = this.option.apiKey;
        }

    }

    /**
     * Builds and initializes both controllers and passes the option to the screen receiver; their
     * start calls come with messages 2 and 9.
     */
    private void startControllers() {
        this.createSensorController();
        this.createLocationController();
        ScreenStateReceiver.getInstance().setConfig(this.option);
    }

    private void initLocalStore() {
        this.localStore = new VerifyManager(this.context);
    }

    private void createLocationController() {
        // A controller, running or stopped, is stopped and destroyed before being replaced, so
        // two controllers never run at once and a stopped one releases what it holds.
        if(this.locationController != null) {
            this.locationController.stop();
            this.locationController.onDestroy();
        }

        // Modes 0, 1 and 2 match the WzServiceMode constants; any other value falls back to the
        // positioning controller, the same one mode 0 uses.
        switch(this.option.serviceMode) {
            case 0:
                LogUtil.e("CONTROL_SERVICE", "[控制]定位模式");
                this.locationController = new LocationServiceController(this.context, this.serviceHandler.getLooper());
                break;
            case 1:
                LogUtil.e("CONTROL_SERVICE", "[控制]场景模式");
                this.locationController = new WifiLocationController(this.context, this.serviceHandler.getLooper());
                break;
            case 2:
                LogUtil.e("CONTROL_SERVICE", "[控制]geofence模式");
                this.locationController = new GeoFenceServiceController(this.context, this.serviceHandler.getLooper());
                break;
            default:
                this.locationController = new LocationServiceController(this.context, this.serviceHandler.getLooper());
        }

        // Each controller gets the service thread's looper, and init receives sdkInfo as it stands
        // at this moment.
        this.locationController.init(this.sdkInfo);
    }

    private void createSensorController() {
        if(this.sensorController != null) {
            this.sensorController.stop();
            this.sensorController.onDestroy();
        }

        // The value passed is option.frequency, so a sensor controller built before message 7 uses
        // the default option.
        this.sensorController = new SensorController(this.context, this.option.frequency);
        this.sensorController.init(this.sdkInfo);
    }

    private void initAll() {
        // Points the location cache at the service handler, then reads app identity into sdkInfo
        // and opens the local store.
        LastLocationCache.getInstance().initMessageHandler(this.serviceHandler);
        this.loadAppInfo();
        this.initLocalStore();
    }

    private void loadAppInfo() {
        this.sdkInfo.apiKey = AppInfoUtil.checkAppKey(this.context);
        this.sdkInfo.applicationId = AppInfoUtil.getAppId(this.context);
        this.sdkInfo.deviceId = DeviceUtils.getDeviceId(this.context);
    }

    private void loadOption(Bundle bundle) {
        if(bundle != null) {
            bundle.setClassLoader(this.getClass().getClassLoader());
            // An option that is missing or does not deserialize leaves the last one in place.
            LocationConfig loaded = SerializationUtil.getFromSerializableBytes(bundle.getByteArray("BUNDLE_OPTION"), LocationConfig.class);
            if(loaded != null) {
                this.option = loaded;
            }
            // ConfigManager receives the option whenever a bundle arrives, even when
            // deserialization failed and the previous option was kept.
            ConfigManager.getInstance().setOption(this.option);
        }

    }

    final class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * message.obj counts as data only when it is a Bundle. Any Exception in a case is logged
         * at the end, and codes without a case, such as 13, are ignored.
         */
        public void handleMessage(Message message) {
            try {
                Message reply = this.obtainMessage();
                Bundle data = null;
                if(message.obj instanceof Bundle) {
                    data = (Bundle)message.obj;
                }

                switch(message.what) {
                    case 1:
                        LogUtil.e("CONTROL_SERVICE", "[控制]INIT");
                        initAll();
                        // The reply target is recorded after initAll, so if initAll throws,
                        // replies keep being dropped.
                        replyMessenger = message.replyTo;
                        break;
                    case 2:
                        LogUtil.e("CONTROL_SERVICE", "[控制]START_LOCATION");
                        // A start that arrives before message 7 builds the controller from the
                        // default option; the second start argument is always 500.
                        if(locationController == null) {
                            createLocationController();
                        }

                        locationController.start(option.interval, 500, option);
                        break;
                    case 3:
                        LogUtil.e("CONTROL_SERVICE", "[控制]STOP_LOCATION");
                        if(locationController != null) {
                            locationController.stop();
                        }

                        initialized = false;
                        break;
                    case 4:
                        // Codes 4, 5, 12 and 17 echo message.obj back to the client under the same
                        // code.
                        reply.what = 4;
                        reply.obj = message.obj;
                        sendReply(reply);
                        break;
                    case 5:
                        LogUtil.e("CONTROL_SERVICE", "[控制]SEND_ERROR");
                        reply.what = 5;
                        reply.obj = message.obj;
                        sendReply(reply);
                        break;
                    case 6:
                        LogUtil.e("CONTROL_SERVICE", "[控制]DESTROY");
                        // The thread keeps running, so later messages can rebuild and start the
                        // controllers.
                        release();
                        initialized = false;
                        break;
                    case 7:
                        LogUtil.e("CONTROL_SERVICE", "[控制]INIT_OPTION");
                        // While initialized is set, the whole message is dropped, including its
                        // new option; a client must first send 3, 6, 10 or 11.
                        if(initialized) {
                            return;
                        }

                        initialized = true;
                        loadOption(data);
                        applyOptionToSdkInfo(data);
                        // Runs after loadOption, so it checks the newly loaded deviceId.
                        String customDeviceId = DeviceUtils.checkCustomDeviceId(context, option.deviceId);
                        DeviceUtils.setLastCustomId(context, customDeviceId);
                        startControllers();
                        break;
                    case 8:
                        LogUtil.e("CONTROL_SERVICE", "[控制]SYNC_LOCATION");
                        // No action beyond the log.
                        break;
                    case 9:
                        LogUtil.e("CONTROL_SERVICE", "[控制]START_SENSOR");
                        if(sensorController == null) {
                            createSensorController();
                        }

                        if(sensorController != null) {
                            // Both timing arguments are fixed at 20000, whatever the option says.
                            sensorController.start(20000, 20000, option);
                        }
                        break;
                    case 10:
                        LogUtil.e("CONTROL_SERVICE", "[控制]STOP_SENSOR");
                        if(sensorController != null) {
                            sensorController.stop();
                        }

                        if(locationController != null) {
                            locationController.stop();
                        }

                        initialized = false;
                        break;
                    case 11:
                        // Only re-arms message 7; nothing is stopped.
                        initialized = false;
                        break;
                    case 12:
                        LogUtil.e("CONTROL_SERVICE", "[控制]SEND_EVENT");

                        reply.what = 12;
                        reply.obj = message.obj;
                        sendReply(reply);
                        break;
                    case 14:
                        LogUtil.e("CONTROL_SERVICE", "[控制]ADD_GEOFENCE_REQ");

                        // A missing bundle, or bytes that do not deserialize into a GeoFence, end
                        // the message with no reply, so the client gets no answer.
                        if (data == null) {
                            return;
                        }
                        byte[] bytes = data.getByteArray("BUNDLE_ADDFENCE");
                        GeoFence wGeoFence = SerializationUtil.getFromSerializableBytes(bytes, GeoFence.class);
                        if(wGeoFence == null) {
                            LogUtil.e("CONTROL_SERVICE", "[ASSERT]GeoFence序列化失败");
                            return;
                        }
                        // 处理本地围栏
                        String fenceId = offlineFenceManager.tryOfflineCreateFence(wGeoFence);
                        if (!TextUtils.isEmpty(fenceId)) {
                            // 成功创建了本地围栏
                            reply.what = 15;
                            Bundle bundle = new Bundle();
                            bundle.putString("BUNDLE_ADDFENCE_FENCEID", fenceId);
                            reply.obj = bundle;
                        } else {
                            // 围栏创建了太多
                            reply.what = 16;
                            Bundle bundle = new Bundle();
                            bundle.putString("ERROR", "创建了过多围栏");
                            reply.obj = bundle;
                        }
                        sendReply(reply);

                        break;
                    case 17:
                        reply.what = 17;
                        reply.obj = message.obj;
                        sendReply(reply);
                        break;
                }
            } catch (Exception e) {
                LogUtil.e("WzException", Log.getStackTraceString(e));
            }

        }
    }
}

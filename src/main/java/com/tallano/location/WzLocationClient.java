/*
 * Implements the client side of a bound-service location API. The constructor binds WzService over
 * a pair of Messengers and sets up a GeoFenceManager. Public calls such as startLocation,
 * stopLocation and the fence adders queue messages on a single-thread executor, where each task
 * first polls until the service connection is up and then sends. Replies arrive in ServiceHandler
 * on the chosen looper. There, location results become listener calls, after coordinate conversion
 * and scene tracking, and fence replies become WzGeoFenceEvent lists. serviceBound and
 * serviceMessenger are shared between the binder callback and the worker thread, and onDestroy
 * unbinds and stops the worker.
 */
package com.tallano.location;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.tallano.location.toolkit.control.FastLocationController;
import com.tallano.location.toolkit.control.GeoFenceManager;
import com.tallano.location.toolkit.model.GeoFence;
import com.tallano.location.toolkit.model.PlaceInfo;
import com.tallano.location.toolkit.model.PointGeometry;
import com.tallano.location.toolkit.utils.AppInfoUtil;
import com.tallano.location.toolkit.utils.CoordinateTransform;
import com.tallano.location.toolkit.utils.LocationCache;
import com.tallano.location.toolkit.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 定位客户端。
 * <p>
 * 定位客户端需要在AndroidManifest.xml中配置appkey，也可以通过WzLocationClientOption的setApiKey方法传入apikey
 * <br>
 * 通过setLocationListener方法可以监听定位结果。
 * <br>
 * 通过setSceneListener方法可以监听场景变化。
 * <br>
 * 通过添加围栏{@link #addRoundGeoFence(WzRoundGeoFence)}可以触发围栏事件，需通过围栏事件{@link #setGeoFenceEventListener(WzGeoFenceEventListener)}监听围栏触发
 */
public final class WzLocationClient {

    /**
     * 场景监听器
     */
    private WzSceneListener sceneListener;
    /**
     * 位置信息监听器
     */
    private WzLocationListener locationListener;
    /**
     * 围栏监听器
     */
    private WzGeoFenceEventListener geoFenceListener;
    /**
     * 定位配置
     */
    private WzLocationClientOption option;
    /**
     * 主场景
     */
    private WzPlace mainPlace;
    /**
     * 子场景
     *
     * @see #mainPlace
     */
    private WzPlace subPlace;
    /**
     * 是否开启定位
     */
    private boolean started = false;

    /**
     * 快速定位
     */
    private FastLocationController fastLocator;
    /**
     * Assigned only after binding and the fast locator succeed in the constructor.
     * isContextAvailable treats a null here as error 1005.
     */
    private Context context;

    /**
     * Runs on the executor thread. It waits for the bind, sends the options as a code 7 message,
     * then sends a code 2 message with no bundle. The option bundle is built when the task runs,
     * not when startLocation is called, so a setLocationOption made in between is the one sent.
     */
    private final class SendStartLocationAsync implements Runnable {
        @Override
        public void run() {
            waitForServiceBind();
            sendToService(buildMessage(7, buildOptionBundle()));
            sendToService(buildMessage(2, null));
        }
    }

    /**
     * The message is built on the caller's thread but sent from the executor after the bind wait.
     * This keeps it in order with start requests in the single queue.
     */
    private final class SendMessageAsync implements Runnable {

        private Message message;

        SendMessageAsync(Message message) {
            this.message = message;
        }

        @Override
        public void run() {
            waitForServiceBind();
            sendToService(message);
        }
    }

    /**
     * 最新一次定位的缓存
     */
    private WzLocation lastLocation;
    /**
     * 是否已绑定服务
     */
    private volatile boolean serviceBound = false;
    /**
     * 服务连接
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        // 成功连接服务
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Assigned before serviceBound, which is volatile. The worker leaves its wait on
            // seeing serviceBound true, so that write makes this messenger visible to it.
            serviceMessenger = new Messenger(service);

            // The code 1 message carries clientMessenger as replyTo and is sent before
            // serviceBound releases any queued task.
            Message message = buildMessage(1, null);
            sendToService(message);

            serviceBound = true;
        }

        // serviceMessenger keeps the old binder. A task that runs after this waits up to about 10
        // seconds for a reconnect, then sends on whatever messenger is held.
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    /**
     * 服务处理器。
     */
    private static final class ServiceHandler extends Handler {

        /**
         * Weak, so a message still pending on the looper does not keep the client alive.
         * handleMessage drops messages once the reference is cleared.
         */
        WeakReference<WzLocationClient> client;

        ServiceHandler(WzLocationClient client, Looper looper) {
            super(looper);
            this.client = new WeakReference<>(client);
        }

        // 处理服务发来的消息
        @Override
        public void handleMessage(Message msg) {
            try {
                if (client == null)
                    return;
                if (client.get() == null)
                    return;
                // Every case reads a Bundle, so a message whose obj is anything else, including
                // null, is ignored.
                if (!(msg.obj instanceof Bundle))
                    return;
                Bundle bundle = (Bundle) msg.obj;
                switch (msg.what) {
                    // 定位结果
                    case 4:
                        // The location object is built every time. lastLocation and coordinate
                        // conversion are only updated when a location listener is set.
                        WzLocation location = new WzLocation(bundle);
                        if (client.get().locationListener != null) {
                            client.get().lastLocation = location;
                            // Converts in place before delivery, so the listener and lastLocation
                            // hold the same object with converted coordinates.
                            client.get().adjustCoordinate(location);
                            client.get().locationListener.onLocationReceived(location);
                        }
                        // Scene tracking receives the same location object, already converted if a
                        // location listener was set.
                        if (client.get().sceneListener != null) {
                            client.get().dispatchSceneChange(location, location.getMainScene(), location.getSubScene());
                        }
                        break;
                    // 定位错误
                    case 5:
                        int error = bundle.getInt("BUNDLE_ERROR");
                        // The service code 404 is reported to the listener as WzException 1010;
                        // any other code is passed through unchanged.
                        if (error == 404) {
                            client.get().locationListener.onLocationError(new WzException(1010));
                        } else {
                            client.get().locationListener.onLocationError(new WzException(error));
                        }
                        break;
                    // 围栏创建成功
                    case 15:
                        if (client.get().geoFenceListener != null) {
                            // The reply carries only the new fence id, wrapped as a single CREATED
                            // event.
                            String id = bundle.getString("BUNDLE_ADDFENCE_FENCEID");
                            WzGeoFenceEvent event = new WzGeoFenceEvent();
                            event.setEventType(WzGeoFenceEventType.CREATED);
                            event.setFenceId(id);
                            client.get().geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
                        }
                        break;
                    // 围栏创建失败
                    case 16:
                        String errorMessage = bundle.getString("ERROR");
                        if (client.get().geoFenceListener != null) {
                            WzGeoFenceEvent event = new WzGeoFenceEvent();
                            event.setEventType(WzGeoFenceEventType.CREATE_ERR);
                            event.setMessage(errorMessage);
                            client.get().geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
                        }
                        break;
                    // 围栏事件
                    case 17:
                        // Trigger events are forwarded only when the current option's service mode
                        // is 2; in any other mode they are dropped.
                        if (client.get().geoFenceListener != null && client.get().option.getServiceMode() == 2) {
                            List<WzGeoFenceEvent> events = WzGeoFenceEvent.fromBundle(bundle);
                            client.get().geoFenceListener.onGeoFenceEventReceived(events);
                        }
                        break;
                    default:
                        // 什么也不做
                        break;
                }
            } catch (Exception e) {
                // Exceptions from parsing or from listener callbacks are logged and swallowed, so
                // the looper thread keeps running.
                LogUtil.e("WzException", "WzLocationClient:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Uses the gcj02-to-bd09 transform for a bd09 option and the gcj02-to-wgs84 transform for a
     * wgs84 option. Any other type, including gcj02, leaves the coordinates as they are. Each
     * transform takes longitude then latitude, and its result array is read back in that same
     * order.
     */
    private void adjustCoordinate(WzLocation location) {
        if (option.getCoordinateType().equals("bd09")) {
            Double[] result = CoordinateTransform.gcj02ToBd09(location.getLongitude(), location.getLatitude());
            location.setLongitude(result[0]);
            location.setLatitude(result[1]);
        } else if (option.getCoordinateType().equals("wgs84")) {
            Double[] result = CoordinateTransform.gcj02ToWgs84(location.getLongitude(), location.getLatitude());
            location.setLongitude(result[0]);
            location.setLatitude(result[1]);
        }
    }

    /**
     * 服务处理器
     */
    private ServiceHandler handler;
    /**
     * 客户端Messenger
     */
    private Messenger clientMessenger;
    /**
     * 服务Messenger
     */
    private Messenger serviceMessenger;

    //异步线程池
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
            10000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
            new ThreadPoolExecutor.DiscardPolicy());

    /**
     * Set to mode 2 and initialised in the constructor. getAllGeoFence reads from it and onDestroy
     * destroys it.
     */
    private GeoFenceManager fenceManager;

    /**
     * 构造函数
     * 在调用startLocation前，请先设置好回调函数和定位参数
     *
     * @param context 调用该服务的Context
     */
    public WzLocationClient(Context context) {
        // On a thread without a Looper, myLooper() returns null, and results go to the main looper.
        this(context, Looper.myLooper());
    }

    /**
     * 构造函数
     * 在调用startLocation前，请先设置好回调函数和定位参数
     *
     * @param context 调用该服务的Context
     * @param looper  一个looper将被用于派发定位信息到上层
     */
    public WzLocationClient(Context context, Looper looper) {
        // This check runs outside the try below, so a null context reaches the caller as an
        // exception instead of producing a half-built client.
        if (context == null) {
            throw new IllegalStateException("传入了空context");
        }
        try {
            // A null looper falls back to the current thread's looper, then to the main looper, so
            // replies always have a thread to run on.
            if (looper == null) {
                looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
            }
            // The handler and clientMessenger exist before bindService is called, so
            // onServiceConnected can put clientMessenger in its first message.
            handler = new ServiceHandler(this, looper);
            clientMessenger = new Messenger(handler);

            Intent intent = new Intent(context, WzService.class);
            // Bound through the application context; onDestroy unbinds through the same context.
            context.getApplicationContext().bindService(intent, serviceConnection,
                    Context.BIND_AUTO_CREATE);

            fastLocator = new FastLocationController(context);
            this.context = context;
            // A default option is installed here. The option-taking constructors replace it
            // afterwards only when their argument is non-null.
            option = new WzLocationClientOption();
            fenceManager = GeoFenceManager.getInstance();
            fenceManager.setMode(2);
            fenceManager.init(context);
        } catch (Throwable e) {
            // A failure leaves the client partly built. For example, if binding throws, context
            // stays null and later calls report error 1005.
            LogUtil.e("WzLocationClient", Log.getStackTraceString(e));
        }
    }

    /**
     * 构造函数。
     * 在调用startLocation前，请先设置好回调函数和定位参数
     *
     * @param context    调用该服务的Context
     * @param clientOpts 定位配置。可以为空，定位配置可以稍后通过setLocationOption设置
     */
    public WzLocationClient(Context context, WzLocationClientOption clientOpts) {
        this(context);
        // options防止为空
        if (clientOpts != null) {
            this.option = clientOpts;
        }
    }

    /**
     * 构造函数。
     * 在调用startLocation前，请先设置好回调函数和定位参数
     *
     * @param context    调用该服务的Context
     * @param clientOpts 定位配置。可以为空，定位配置可以稍后通过setLocationOption设置
     * @param looper     一个looper将被用于派发定位信息到上层
     */
    public WzLocationClient(Context context, WzLocationClientOption clientOpts, Looper looper) {
        this(context, looper);
        // options防止为空
        if (clientOpts != null) {
            this.option = clientOpts;
        }
    }

    /**
     * 开始定位，定位结果通过已注册的监听者返回。若未注册监听者，启动后将没有任何回调！
     */
    public void startLocation() {
        // started is set before the request is queued. Errors from the start path are swallowed
        // here, including the IllegalStateException for a missing key.
        try {
            started = true;
            startLocationInternal(locationListener);
        } catch (Throwable e) {
        }
    }

    /**
     * 开始定位，定位结果通过传入的监听者返回
     *
     * @param listener 定位监听者，接收定位结果
     */
    public void startLocation(WzLocationListener listener) {
        try {
            started = true;
            startLocationInternal(listener);
        } catch (Throwable e) {
        }
    }

    /**
     * 设置场景监听者
     *
     * @param listener 场景监听者，接收场景变化
     */
    public void setSceneListener(WzSceneListener listener) {
        this.sceneListener = listener;
    }

    /**
     * 设置定位监听者
     *
     * @param listener 定位监听者，接收定位结果
     */
    public void setLocationListener(WzLocationListener listener) {
        this.locationListener = listener;
    }

    /**
     * 设置定位选项
     * <p/>
     * 在构造方法中不仅可以传递定位配置，也可以在需要的时候才设置定位配置
     *
     * @param option 定位配置
     * @see WzLocationClientOption
     */
    public void setLocationOption(WzLocationClientOption option) {
        this.option = option;
    }

    // 启动定位服务
    private void startLocationInternal(WzLocationListener listener) {
        // The passed listener replaces one set through setLocationListener, so startLocation(null)
        // clears it.
        this.locationListener = listener;
        try {
            // Fast location starts only when a listener exists, the option enables it, and at
            // least one of position, scene or address is requested. The normal start request is
            // queued either way.
            if (locationListener != null && option.isFastLocation() && (option.isNeedPosition() || option.isNeedScenario() || option.isNeedAddress())) {
                if (fastLocator != null) {
                    fastLocator.startFastLocation(this.context);
                }
            }
            submitStartLocation();
        } catch (Throwable e) {
            LogUtil.e("WzLocationClient", Log.getStackTraceString(e));
        }
    }

    // context 是否可用
    private boolean isContextAvailable() {
        // When no context was kept, it reports error 1005 through the location listener and
        // returns false. It reports this way for fence calls too.
        if (context == null) {
            if (locationListener != null) {
                locationListener.onLocationError(new WzException(1005));
            }
            return false;
        }
        return true;
    }

    /**
     * The manifest key from AppInfoUtil is checked first, and the option's apiKey is tried only
     * when that is empty. If both are empty, error 1008 goes to the listener and an exception is
     * thrown, so nothing is queued.
     */
    private void submitStartLocation() {
        if (!isContextAvailable()) {
            return;
        }
        //检查appkey
        if (TextUtils.isEmpty(AppInfoUtil.checkAppKey(context))) {
            if (option != null) {
                if (TextUtils.isEmpty(option.getApiKey())) {
                    LogUtil.e("WzLocationClient", "ERROR: 请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
                    if (locationListener != null) {
                        locationListener.onLocationError(new WzException(1008));
                    }
                    throw new IllegalStateException("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
                }
            }
        }

        // Returns at once; the worker thread does the bind wait and the sending.
        executor.execute(new SendStartLocationAsync());
    }

    // 构造配置文件
    private Bundle buildOptionBundle() {
        // Falls back to default options when setLocationOption was given null.
        if (option == null) {
            option = new WzLocationClientOption();
        }
        return option.toBundle();
    }

    /**
     * 停止定位。
     */
    public void stopLocation() {
        try {
            // Queued behind the same bind wait as the start, so it reaches the service after any
            // start submitted before it.
            executor.execute(new SendMessageAsync(buildMessage(3, null)));
        } catch (Throwable e) {
        }
    }

    /**
     * 销毁定位客户端，释放相关资源。
     * 请在主界面或其他生命周期绑定的对象销毁时调用本方法
     */
    public void onDestroy() {
        try {
            // The destroy message (what 6) is sent before unbinding, while the messenger is still
            // connected. Requests still queued are dropped, the worker stops waiting for the
            // bind, and sendToService sends nothing after it.
            sendToService(buildMessage(6, null));
            // shutdownNow interrupts the worker and discards queued tasks. Any later execute call
            // goes to the DiscardPolicy and is dropped without an exception, so stop or fence
            // requests after destroy do nothing.
            executor.shutdownNow();
            // 解除服务绑定, also of a bind that has not connected yet or has disconnected
            if (context != null) {
                try {
                    // Unbind errors, such as for a connection already released, are ignored.
                    context.getApplicationContext().unbindService(serviceConnection);
                } catch (Throwable e) {
                }
                serviceBound = false;
            }
            // 清空队列
            if (handler != null) {
                // Drops replies already queued on the looper, so no listener runs after destroy
                // for them.
                handler.removeCallbacksAndMessages(null);
            }
            fenceManager.destroy();
        } catch (Throwable e) {
        }
    }

    /**
     * 获取最后一次定位信息
     *
     * @return 上次定位信息，若没有，返回null
     */
    public WzLocation getLastKnownLocation() {
        // Returns the same object last delivered, now marked with source cache. Its coordinates
        // were already converted during delivery, so they are not converted again.
        if (lastLocation != null) {
            lastLocation.setSource("cache");
            return lastLocation;
        }
        // Falls back to the persisted response when this client has received nothing. That
        // response did not pass through delivery, so it is converted here.
        PlaceInfo resp = LocationCache.getLastTrackResp(context, "com.tallano.location.appkey");
        if (resp != null) {
            resp.source = "cache";
            WzLocation location = new WzLocation(resp);
            adjustCoordinate(location);
            return location;
        }
        return null;
    }

    /**
     * Every outgoing message carries clientMessenger as replyTo, so the service can answer any
     * request.
     */
    private Message buildMessage(int what, Bundle bundle) {
        Message message = Message.obtain();
        message.what = what;
        message.replyTo = clientMessenger;
        message.obj = bundle;
        return message;
    }

    private void sendToService(Message message) {
        try {
            // Messages sent before the bind completes, or after destroy, are discarded silently.
            if (serviceMessenger != null && !executor.isShutdown()) {
                serviceMessenger.send(message);
            }
        } catch (Throwable e) {
        }
    }


    /**
     * 获取Sdk版本号
     */
    public static String getVersion() {
        return "7.2.0";
    }

    // 派发场景变化
    private void dispatchSceneChange(WzLocation _location, WzPlace _mainScene, WzPlace _subScene) {
        try {
            if (sceneListener == null) {
                return;
            }

            // 无子场景
            if (_subScene == null) {
                // No scene at all: the sub is left first, then the main, and both are cleared.
                if (_mainScene == null) {
                    if (subPlace != null) {
                        sceneListener.onLeave(_location, subPlace);
                        subPlace = null;
                    }
                    if (mainPlace != null) {
                        sceneListener.onLeave(_location, mainPlace);
                        mainPlace = null;
                    }
                } else {
                    if (mainPlace != null) {
                        // 场景没有变化
                        if (_mainScene.getName().equals(mainPlace.getName())) {
                            if (subPlace != null) {
                                sceneListener.onLeave(_location, subPlace);
                                subPlace = null;
                            }
                        } else {
                            if (subPlace != null) {
                                sceneListener.onLeave(_location, subPlace);
                                subPlace = null;
                            }
                            sceneListener.onLeave(_location, mainPlace);
                            mainPlace = _mainScene;
                            sceneListener.onEnter(_location, _mainScene, subPlace);
                        }
                    } else {
                        mainPlace = _mainScene;
                        sceneListener.onEnter(_location, _mainScene, subPlace);
                    }
                }
            } else {
                // A sub scene that arrives without a main scene changes nothing.
                if (_mainScene != null) {
                    if (mainPlace == null) {
                        mainPlace = _mainScene;
                        sceneListener.onEnter(_location, mainPlace, null);
                    } else {
                        if (!mainPlace.getName().equals(_mainScene.getName())) {
                            // A held main with an empty name is replaced without onLeave for it or
                            // its sub. subPlace then stays and is compared below.
                            if (mainPlace.getName().length() > 0) {
                                // 清除当前子场景
                                if (subPlace != null) {
                                    sceneListener.onLeave(_location, subPlace);
                                    subPlace = null;
                                }
                                sceneListener.onLeave(_location, mainPlace);
                            }
                            mainPlace = _mainScene;
                            sceneListener.onEnter(_location, mainPlace, null);
                        }
                    }
                    // Example: with A and a1 held, an incoming A with a2 leaves the main alone and
                    // calls onLeave(a1), then onEnter(A, a2). An incoming A with a1 again emits
                    // nothing.
                    if (subPlace != null) {
                        if (!_subScene.getName().equals(subPlace.getName())) {
                            sceneListener.onLeave(_location, subPlace);
                            subPlace = _subScene;
                            sceneListener.onEnter(_location, mainPlace, subPlace);
                        }
                    } else {
                        subPlace = _subScene;
                        sceneListener.onEnter(_location, mainPlace, subPlace);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("WzException", Log.getStackTraceString(e));
        }
    }

    /**
     * Receives created, create-error and trigger events. The fence methods also report a missing
     * app key here as a CREATE_ERR event.
     */
    public void setGeoFenceEventListener(WzGeoFenceEventListener listener) {
        this.geoFenceListener = listener;
    }

    /**
     * 等待服务连接
     */
    private void waitForServiceBind() {
        // 20 polls of 500 ms each give about 10 seconds at most. An interrupt (the client's
        // destroy) ends the wait.
        int n = 20;
        // 大约等待10秒钟
        while (!serviceBound && n > 0) {
            n--;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Returning on interrupt lets the task go on to sendToService, which sends nothing
                // once the executor is shut down.
                return;
            }
        }
    }

    /**
     * 添加多边形围栏
     *
     * @param fence 多边形围栏，至少包含3个点
     */
    public void addPolygonGeoFence(WzPolygonGeoFence fence) {
        // Validation runs on the calling thread and failures are reported as CREATE_ERR events.
        // Only a valid fence is queued, as a code 14 message carrying its bundle, and the
        // service's created or failed reply is handled in ServiceHandler.
        if (!isContextAvailable()) {
            return;
        }
        //检查appkey
        if (TextUtils.isEmpty(AppInfoUtil.checkAppKey(context))) {
            LogUtil.e("WzLocationClient", "ERROR: 请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
            if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目", WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
                // Thrown only when a fence listener is set; without one, the missing key just
                // makes the call return.
                throw new IllegalStateException("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目");
            }
            return;
        }

        // A missing list or one with fewer than three points is rejected before anything is
        // queued.
        List<?> latLngs = fence.getLatLngList();
        if (latLngs == null || latLngs.size() < 3) {
            if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("创建多边形围栏至少有3个点", WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
            }
            LogUtil.e("WzLocationClient", "ERROR: 创建多边形围栏至少有3个点");
            return;
        }

        Message message = buildMessage(14, fence.getBundle());
        executor.execute(new SendMessageAsync(message));
    }

    /**
     * Follows the same flow as addPolygonGeoFence, but a missing key never throws, and the radius
     * is checked instead of the point count.
     */
    public void addRoundGeoFence(WzRoundGeoFence fence) {
        if (!isContextAvailable()) {
            return;
        }
        //检查appkey
        if (TextUtils.isEmpty(AppInfoUtil.checkAppKey(context))) {
            if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目", WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
            }
            return;
        }

        // A radius of zero or less is rejected here.
        if (fence.geoFence.pointRadius <= 0) {
            if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("创建圆形围栏半径大于0", WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
            }
            return;
        }
        Message message = buildMessage(14, fence.getBundle());
        executor.execute(new SendMessageAsync(message));
    }

    /**
     * Deletes through GeoFenceManager on the calling thread instead of messaging the service. A
     * missing key is still reported as a CREATE_ERR event.
     */
    public void deleteGeoFence(String fenceId) {
        if (!isContextAvailable()) {
            return;
        }
        //检查appkey
        if (TextUtils.isEmpty(AppInfoUtil.checkAppKey(context))) {
            if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目", WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
            }
            return;
        }

        GeoFenceManager.getInstance().deleteFence(fenceId);
    }

    /**
     * 获取全部围栏实体列表
     *
     * @return 圆形围栏 {@link WzRoundGeoFence} 或多边形围栏 {@link WzPolygonGeoFence} 的列表
     */
    public List<WzGeoFence> getAllGeoFence() {
        // Returns null, not an empty list, when the context or the app key is missing.
        if (!isContextAvailable()) {
            return null;
        }
        //检查appkey
        if (TextUtils.isEmpty(AppInfoUtil.checkAppKey(context))) {
            if (geoFenceListener != null) {
                WzGeoFenceEvent event = new WzGeoFenceEvent("请先在AndroidManifest.xml中配置appkey，详细配置方法参考开发者文档或sample项目", WzGeoFenceEventType.CREATE_ERR);
                geoFenceListener.onGeoFenceEventReceived(Arrays.asList(event));
            }
            return null;
        }

        List<GeoFence> fences = fenceManager.getAllFence();
        List<WzGeoFence> result = new ArrayList<>();
        // Fences without geometry are skipped. A fence whose first geometry is a PointGeometry
        // becomes a round fence; anything else becomes a polygon.
        for (GeoFence fence : fences) {
            if (fence.geometries == null || fence.geometries.size() <= 0) {
                continue;
            }

            if (fence.geometries.get(0) instanceof PointGeometry) {
                result.add(new WzRoundGeoFence(fence));
            } else {
                result.add(new WzPolygonGeoFence(fence));
            }
        }
        return result;
    }
}

/*
 * Wraps a LocationConfig with public getters and setters, fills defaults in the constructor, and
 * clamps the interval, Wi-Fi count and HTTP timeout through LocationConfig.getValidValue. The
 * client serializes the whole config with toBundle when its queued start task runs, so changes
 * made before then are the ones sent. setCoordinateType is the only setter that rejects input; the
 * others store values as given.
 */
package com.tallano.location;

import android.os.Bundle;

import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.utils.SerializationUtil;

/**
 * WzLocationClient定位客户端参数设置类。
 * <pre><code>
 * WzLocationClient client = new WzLocationClient(context);
 * WzLocationClientOption option = new WzLocationClientOption();
 * //这里设置定位间隔10秒一次
 * option.setInterval(10 * 1000);
 * client.setLocationOption(option);
 * //启动定位，定位结果通过监听者返回
 * client.startLocation(listener);
 * </code></pre>
 */
public final class WzLocationClientOption {

    /**
     * 参数配置
     */
    private LocationConfig settings = new LocationConfig();

    /**
     * 构造函数，设置各种出厂默认值
     */
    public WzLocationClientOption() {
        // Defaults are one per sync, a 10000 ms interval, and address, position and scene turned
        // on, with the other flags off. Fields not set here, such as coordinateType, serviceMode,
        // httpTimeout and isLocateOnce, keep whatever LocationConfig starts them with.
        settings.countPerSync = 1;
        settings.interval = 10000;
        settings.isAllowBack = false;
        settings.isNeedAddress = true;
        settings.isNeedPosition = true;
        settings.isNeedScenario = true;
        settings.isNeedTag = false;
        settings.isRequiredWifi = false;
        settings.isFastLocation = false;
        settings.isCanLockLocation = false;
        settings.isUsingSensor = false;
    }

    /**
     * 构建要传给服务的bundle
     */
    Bundle toBundle() {
        // Every field travels as one serialized byte array under the single BUNDLE_OPTION key.
        byte[] buffer = SerializationUtil.toSerializable(settings);
        Bundle bundle = new Bundle();
        bundle.putByteArray("BUNDLE_OPTION", buffer);
        return bundle;
    }

    /**
     * 返回定位间隔，单位为毫秒。
     *
     * @return 定位间隔
     */
    public int getInterval() {
        return settings.interval;
    }

    /**
     * 设置定位间隔，默认值为：10000，单位为毫秒。
     * 范围：2000到Integer.MAX_VALUE，区间之外的数值将会被自动更正
     *
     * @param interval 定位间隔，单位为毫秒（范围：2000到Integer.MAX_VALUE）
     */
    public void setInterval(int interval) {
        // Out-of-range values are clamped to the MIN_SCAN_INTERVAL to MAX_SCAN_INTERVAL bounds
        // instead of being rejected.
        settings.interval = LocationConfig.getValidValue(interval, LocationConfig.MIN_SCAN_INTERVAL, LocationConfig.MAX_SCAN_INTERVAL);
    }

    /**
     * 是否只定位一次
     *
     * @return 只定位一次（true）或重复定位（false）
     */
    public boolean isOnceLocation() {
        return settings.isLocateOnce;
    }

    /**
     * 启动时只定位一次，而后结束定位
     *
     * @param isOnceLocation 只定位一次（true）或重复定位（false）
     */
    public void setOnceLocate(boolean isOnceLocation) {
        settings.isLocateOnce = isOnceLocation;
    }

    /**
     * 返回WiFi列表最大值
     *
     * @return wifi扫描结果数目
     */
    public int getWifiListMaxCount() {
        return settings.wifiListMaxCount;
    }

    /**
     * 设置一次请求最多上传的wifi数目
     *
     * @param maxCount 10-100
     */
    public void setWifiListMaxCount(int maxCount) {
        // Clamped to the MIN_WIFI_LIST_COUNT to MAX_WIFI_LIST_COUNT bounds.
        settings.wifiListMaxCount = LocationConfig.getValidValue(maxCount, LocationConfig.MIN_WIFI_LIST_COUNT, LocationConfig.MAX_WIFI_LIST_COUNT);
    }

    /**
     * 返回HTTP超时时间
     *
     * @return HTTP超时时间
     */
    public int getHttpTimeout() {
        return settings.httpTimeout;
    }

    /**
     * @param httpTimeout HTTP超时时间:5000-30000
     */
    public void setHttpTimeout(int httpTimeout) {
        // Clamped to the MIN_HTTP_TIMEOUT to MAX_HTTP_TIMEOUT bounds.
        settings.httpTimeout = LocationConfig.getValidValue(httpTimeout, LocationConfig.MIN_HTTP_TIMEOUT, LocationConfig.MAX_HTTP_TIMEOUT);
    }

    /**
     * 自定义的id
     *
     * @param customId 自定义id
     */
    public void setCustomId(String customId) {
        // Stored in the config's deviceId field, which getCustomId reads back.
        settings.deviceId = customId;
    }

    /**
     * 返回您自己设置的自定义id
     *
     * @return 自定义id
     */
    public String getCustomId() {
        return settings.deviceId;
    }

    /**
     * 设置是否允许后台定位。
     * <br>
     * 默认值：false。
     *
     * @param isAllowBackgroundLocation 是否允许后台定位
     */
    public void setAllowRunBackground(boolean isAllowBackgroundLocation) {
        settings.isAllowBack = isAllowBackgroundLocation;
    }

    /**
     * 返回是否允许后台定位
     *
     * @return 后台定位（true）或前台定位（false）
     */
    public boolean getAllowRunBackground() {
        return settings.isAllowBack;
    }

    /**
     * 设置是否返回地址信息。默认返回地址信息。
     */
    public void setNeedAddress(boolean isNeedAddress) {
        settings.isNeedAddress = isNeedAddress;
    }

    /**
     * 返回是否返回地址信息
     */
    public boolean isNeedAddress() {
        return settings.isNeedAddress;
    }

    /**
     * 设置是否返回经纬度。默认返回经纬度。
     */
    public void setNeedPosition(boolean isNeedPosition) {
        settings.isNeedPosition = isNeedPosition;
    }

    /**
     * 是否返回经纬度
     */
    public boolean isNeedPosition() {
        return settings.isNeedPosition;
    }

    /**
     * 设置是否返回场景。默认返回场景。
     */
    public void setNeedScenario(boolean isNeedScenario) {
        settings.isNeedScenario = isNeedScenario;
    }

    /**
     * 是否返回场景
     */
    public boolean isNeedScenario() {
        return settings.isNeedScenario;
    }

    /**
     * 设置是否返回tag。默认不返回tag。
     */
    public void setNeedTag(boolean isNeedTag) {
        settings.isNeedTag = isNeedTag;
    }

    /**
     * 是否返回tag
     */
    public boolean isNeedTag() {
        return settings.isNeedTag;
    }

    /**
     * 是否开启快速定位，默认关闭快速定位。
     */
    public void setFastLocation(boolean isFastLocation) {
        // The client acts on this only when a listener is set and at least one of position, scene
        // or address is requested.
        settings.isFastLocation = isFastLocation;
    }

    /**
     * 是否使用快速定位
     */
    public boolean isFastLocation() {
        return settings.isFastLocation;
    }

    /**
     * 设置输出经纬度的坐标系，支持bd09、gcj02、wgs84
     */
    public void setCoordinateType(String coordinateType) {
        // The match is case-sensitive; any other string throws and keeps the previous type. A null
        // argument throws NullPointerException from equals.
        if (coordinateType.equals("bd09") || coordinateType.equals("gcj02") || coordinateType.equals("wgs84")) {
            settings.coordinateType = coordinateType;
        } else {
            throw new IllegalArgumentException("不支持的坐标系" + coordinateType + ",目前仅支持" + "bd09" + "," + "gcj02" + "," + "wgs84");
        }
    }

    /**
     * 获取输出经纬度的坐标系
     */
    public String getCoordinateType() {
        return settings.coordinateType;
    }

    /**
     * 设置服务模式
     */
    public void setServiceMode(int serviceMode) {
        // No range check; the client forwards fence trigger events only when this is 2.
        settings.serviceMode = serviceMode;
    }

    /**
     * 获取服务模式
     */
    public int getServiceMode() {
        return settings.serviceMode;
    }

    /**
     * 是否锁屏后仍然上传定位
     */
    public boolean isLockScreenLocation() {
        return settings.isCanLockLocation;
    }

    /**
     * 打开锁屏后上传定位开关
     *
     * @param canLockLocation 锁屏后上传定位
     */
    public void setLockScreenLocation(boolean canLockLocation) {
        settings.isCanLockLocation = canLockLocation;
    }

    /**
     * 设置轨迹服务地址
     *
     * @param url 轨迹服务地址
     */
    public void setTraceUrl(String url) {
        settings.traceUrl = url;
    }

    /**
     * 设置数据上报地的服务器地址
     *
     * @param host 服务地址
     */
    public void setReportHost(String host) {
        // Stored in the config's reportUrls field.
        settings.reportUrls = host;
    }


    /**
     * 获取客户端是否使用手机自带传感器
     */
    public boolean isUsingSensor() {
        return settings.isUsingSensor;
    }

    /**
     * true 使用 false 不使用
     *
     * @param settings 是否使用手机自带传感器
     */
    public void setUsingSensor(boolean isUsingSensor) {
        settings.isUsingSensor = isUsingSensor;
    }

    /**
     * 设置定位使用的UserId
     *
     * @param userId userId
     */
    public void setUserId(String userId) {
        settings.userId = userId;
    }

    /**
     * 设置apikey，用于鉴权
     *
     * @param apiKey apikey
     */
    public void setApiKey(String apiKey) {
        // The client consults this only when no key is found from the manifest.
        settings.apiKey = apiKey;
    }

    /**
     * 获取apikey
     */
    public String getApiKey() {
        return settings.apiKey;
    }

}

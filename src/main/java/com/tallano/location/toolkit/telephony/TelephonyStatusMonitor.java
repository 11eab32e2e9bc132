package com.tallano.location.toolkit.telephony;

import android.content.Context;
import android.telephony.CellInfo;

import java.util.List;

/**
 * 基站信息监控接口
 * 定义Telephony相关的所有基站监控操作
 */
public interface TelephonyStatusMonitor {

    /**
     * 网络类型：未知
     */
    int PHONE_TYPE_NONE = 0;

    /**
     * 网络类型：GSM
     */
    int PHONE_TYPE_GSM = 1;

    /**
     * 网络类型：CDMA
     */
    int PHONE_TYPE_CDMA = 2;

    /**
     * 获取当前网络类型
     * @return PHONE_TYPE_NONE, PHONE_TYPE_GSM, 或 PHONE_TYPE_CDMA
     */
    int getNetworkType();

    /**
     * 获取 CDMA 网络信息
     * @return CDMA 网络信息，如果不是 CDMA 网络或获取失败则返回 null
     */
    CdmaNetworkInfo getCdmaNetwork();

    /**
     * 获取 GSM 网络信息
     * @return GSM 网络信息，如果不是 GSM 网络或获取失败则返回 null
     */
    GsmNetworkInfo getGsmNetwork();

    /**
     * 停止监控并释放资源
     */
    void stop();

    /**
     * 获取当前基站信号强度
     * @return 信号强度（dBm）
     */
    int getCellTowerSignalStrength();

    /**
     * 清除状态
     */
    void clearState();

    /**
     * 开始监听基站信息
     */
    void startListen();

    /**
     * 检查是否允许网络定位
     * @return true 表示允许，false 表示不允许
     */
    boolean isNetworkLocationAllowed();

    /**
     * 获取设备ID（IMEI/MEID）
     * 注意：需要READ_PHONE_STATE权限
     *
     * @return 设备ID，获取失败返回空字符串
     */
    String getDeviceID();

    /**
     * 获取手机号码
     * 注意：需要READ_PHONE_STATE权限
     *
     * @return 手机号码，获取失败返回空字符串
     */
    String getDeviceNumber();

    /**
     * 检测当前是否有电话通话
     * @return true表示通话中
     */
    boolean isOnCall();

    /**
     * 获取已注册的小区信息
     * @param context 应用上下文
     * @return 当前注册的小区信息，无则返回null
     */
    CellInfo getRegisteredCellInfo(Context context);

    /**
     * 获取所有小区信息
     * @param context 应用上下文
     * @return 小区信息列表
     */
    List<CellInfo> getAllCellInfo(Context context);
}

/*
 * Tracks the serving cell and signal strength through TelephonyManager and serves them to callers
 * such as CellInfoUtils. One process-wide instance from getInstance holds cached GSM and CDMA
 * identifiers. getCdmaNetwork and getGsmNetwork re-read these at most every 15 seconds, while the
 * registered listener re-reads them and converts the signal to dBm on signal changes, at most once
 * a second. Signal values appear only after startListen registers that listener; until then
 * signalStrength stays 0. Most queries first check location permission (and, below Android 11,
 * phone-state permission) and return null, an empty string or PHONE_TYPE_NONE when it is missing.
 */
package com.tallano.location.toolkit.telephony;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tallano.location.toolkit.utils.LogUtil;

import java.util.List;

/**
 * Telephony基站监控类
 * 获取当前连接的基站及其他小区信息
 */
public class DefaultTelephonyStatusMonitor implements TelephonyStatusMonitor {
    /**
     * Single shared instance; stop clears it so that a later getInstance builds a new monitor.
     */
    private static DefaultTelephonyStatusMonitor instance = null;
    private Context appContext  = null; // 保存applicationContext而不是Activity
    private TelephonyManager telephonyManager = null; // 基站管理服务
    private CellLocation cellLocation = null;
    /**
     * The cached CDMA and GSM identifiers below use -1 for unknown. resetCellState returns them to
     * -1 before each refresh, and the get*Network methods return null when every relevant one is
     * -1.
     */
    private int cdmaBaseStationId = -1;
    private int cdmaSystemId = -1;
    private int cdmaNetworkId = -1;
    private int gsmCid = -1;
    private int gsmLac = -1;
    private int mcc = -1;
    private int mnc = -1;
    private int cdmaLongitude = -1;
    private int cdmaLatitude = -1;
    /**
     * Last signal reading in dBm, written by the listener; 0 means there is no usable reading.
     */
    private int signalStrength = 0;
    private int reserved1 = -1;
    private int reserved2 = -1;
    private int reserved3 = -1;
    /**
     * Time of the last refreshCellLocation in milliseconds; 0 forces the next get*Network call to
     * refresh.
     */
    private long lastRefreshTime = 0l;
    private boolean serviceAvailable  = false;
    /**
     * When set, getNetworkType reports CDMA, getCdmaNetwork returns fixed sample values and
     * refreshCellLocation does nothing.
     */
    private boolean emulator = false;
    private final PalPhoneStateListener phoneStateListener; // 基站监听器
    /**
     * Time the listener last handled a signal change, used for its one-second throttle.
     */
    private long lastSignalTime = 0l;

    /**
     * Order matters: the context must be stored before detectEmulator and initTelephonyManager use
     * it, and the listener is built last.
     */
    private DefaultTelephonyStatusMonitor(Context context) {
        this.appContext  = context.getApplicationContext();  // 使用applicationContext避免内存泄漏
        this.detectEmulator();
        this.initTelephonyManager();
        this.phoneStateListener = new PalPhoneStateListener(this);
    }

    /**
     * 检测是否为模拟器，进行针对性处理
     */
    private void detectEmulator() {
        try {
            // 检测Build属性
            if (Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.equals("sdk")) {
                this.emulator = true;
            }
        } catch (Exception e) {
            this.emulator = false; // 检测失败默认为真机
        }
    }



    /**
     * 检查必要的权限
     */
    private boolean checkPermissions() {
        if (this.appContext  == null) {
            return false;
        }

        // 检查基础权限
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(
                this.appContext ,
                android.Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED;

        // 检查电话权限（仅Android 11以下需要）
        boolean hasPhoneStatePermission = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            hasPhoneStatePermission = ContextCompat.checkSelfPermission(
                    this.appContext ,
                    android.Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED;
        }

        // Both permissions must hold. getNetworkType, the get*Network methods and getAllCellInfo
        // all return their empty result when this is false.
        return hasLocationPermission && hasPhoneStatePermission;
    }

    /**
     * 初始化 TelephonyManager
     */
    private void initTelephonyManager() {
        // Repeat calls keep an existing manager, which lets getRegisteredCellInfo and
        // getAllCellInfo call this again as a lazy retry.
        if (this.telephonyManager != null || this.appContext  == null) {
            return;
        }

        try {
            this.telephonyManager = (TelephonyManager) this.appContext .getSystemService(
                    Context.TELEPHONY_SERVICE
            );

            // The CellLocation is cached only when permissions pass. Otherwise cellLocation stays
            // null and getNetworkType later queries it live.
            if (this.telephonyManager != null && this.checkPermissions()) {
                // 仅在有足够权限时获取 CellLocation
                if (ActivityCompat.checkSelfPermission(this.appContext , Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    this.cellLocation = this.telephonyManager.getCellLocation();
                } else {
                    LogUtil.e("CONTROL_SERVICE", "无定位权限，无法获取基站");
                }
            }
        } catch (Exception e) {
            LogUtil.e("WzException", "初始化TelephonyManager失败");
        }
    }

    /**
     * 注册 TelephonyManager 监听器
     */
    public void registerTelePhone() {
        if (this.telephonyManager == null || this.phoneStateListener == null) {
            return;
        }

        if (this.checkPermissions()) {
            // Subscribes to signal-strength and service-state callbacks, which drive
            // refreshCellLocation, parseSignalStrength and serviceAvailable in the listener.
            this.telephonyManager.listen(
                    this.phoneStateListener,
                    PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
                    PhoneStateListener.LISTEN_SERVICE_STATE
            );
        }
    }

    /**
     * 获取单例实例
     * @param context 上下文（将自动转换为applicationContext）
     * @return 监控器实例
     */
    public static synchronized DefaultTelephonyStatusMonitor getInstance(Context context) {
        // A null context returns whatever instance exists, which is null before the first
        // successful call.
        if (context == null) {
            LogUtil.e("CONTROL_SERVICE", "Context不能为空");
            return instance;
        }
        if (instance == null) {
            instance = new DefaultTelephonyStatusMonitor(context);
        }
        return instance;
    }

    /**
     * 获取信号强度
     * @return 信号强度（dBm）
     */
    public int getSignalStrength() {
        return this.signalStrength;
    }

    /**
     * 获取网络类型
     */
    @SuppressLint("MissingPermission")
    @Override
    public int getNetworkType() {
        // The emulator test comes before the permission test, so an emulator reports CDMA even
        // without permissions.
        if (this.emulator) {
            return PHONE_TYPE_CDMA;
        }

        if (this.telephonyManager == null || !this.checkPermissions()) {
            return PHONE_TYPE_NONE;
        }

        // Prefers the location kept at construction or by the last refresh and falls back to a
        // live query only when none was kept.
        CellLocation cellLocation = this.cellLocation;
        if (cellLocation == null) {
            try {
                cellLocation = this.telephonyManager.getCellLocation();
            } catch (Exception e) {
                LogUtil.e("WzException", "获取CellLocation失败");
                return PHONE_TYPE_NONE;
            }
        }

        // 通过CellLocation类型判断
        if (cellLocation != null) {
            // The type of a cached or live location decides first; the network-type switch below
            // runs only when it is null.
            if (cellLocation instanceof GsmCellLocation) {
                return PHONE_TYPE_GSM;
            } else if (cellLocation instanceof CdmaCellLocation) {
                return PHONE_TYPE_CDMA;
            }
        }

        // 通过NetworkType判断
        try {
            // Technologies not listed here, such as UMTS or HSPA, fall to NONE, and getGsmNetwork
            // and getCdmaNetwork then return null.
            switch (this.telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return PHONE_TYPE_GSM;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return PHONE_TYPE_CDMA;
                default:
                    return PHONE_TYPE_NONE;
            }
        } catch (Exception e) {
            LogUtil.e("WzException", "获取NETWORK_TYPE失败");
            return PHONE_TYPE_NONE;
        }
    }

    /**
     * 获取 CDMA 网络信息
     */
    @Override
    public CdmaNetworkInfo getCdmaNetwork() {
        if (this.emulator) {
            return new CdmaNetworkInfo(2, 55, 5777, -87);
        }

        if (!this.checkPermissions() || this.getNetworkType() != TelephonyStatusMonitor.PHONE_TYPE_CDMA) {
            return null;
        }

        // Refreshes at most every 15 s. With a refresh at t=0, a call at t=10 s reuses the cached
        // IDs and a call at t=15 s reads the location again.
        if ((System.currentTimeMillis() - this.lastRefreshTime) >= 15000) {
            this.refreshCellLocation();
        }

        // Returns null only when all three IDs are unknown; a partly known cell is still returned
        // with -1 in the missing slots.
        if (this.cdmaSystemId == -1 && this.cdmaNetworkId == -1 && this.cdmaBaseStationId == -1) {
            return null;
        }

        // Reads the value the listener last stored, which is 0 if no signal callback has run.
        this.signalStrength = this.getCellTowerSignalStrength();
        return new CdmaNetworkInfo(
                this.cdmaSystemId,
                this.cdmaNetworkId,
                this.cdmaBaseStationId,
                this.signalStrength
        );
    }

    /**
     * 获取 GSM 网络信息
     */
    @Override
    public GsmNetworkInfo getGsmNetwork() {
        if (!this.checkPermissions() || this.getNetworkType() != TelephonyStatusMonitor.PHONE_TYPE_GSM) {
            return null;
        }

        if ((System.currentTimeMillis() - this.lastRefreshTime) >= 15000) {
            this.refreshCellLocation();
        }

        // Same all-unknown rule as getCdmaNetwork, applied to MCC, MNC, LAC and cell ID.
        if (this.mcc == -1 && this.mnc == -1 && this.gsmLac == -1 && this.gsmCid == -1) {
            return null;
        }

        this.signalStrength = this.getCellTowerSignalStrength();
        return new GsmNetworkInfo(this.mcc, this.mnc, this.gsmLac, this.gsmCid, this.signalStrength);
    }

    @SuppressLint("MissingPermission")
    private void refreshCellLocation() {
        // When skipped, lastRefreshTime is not updated, so every later get*Network call tries
        // again.
        if (this.telephonyManager == null || this.emulator || !this.checkPermissions()) {
            return;
        }

        // Clearing first means a failed or mismatched parse leaves -1 values rather than data from
        // an earlier cell.
        this.resetCellState();

        // The location is read anew on each refresh and kept, so getNetworkType judges the same one.
        CellLocation cellLocation = this.cellLocation;
        try {
            cellLocation = this.cellLocation = this.telephonyManager.getCellLocation();
        } catch (Exception e) {
            LogUtil.e("WzException", "获取CellLocation失败");
        }

        // A GsmCellLocation or CdmaCellLocation is classified by instanceof in getNetworkType, so
        // each cast matches. A null location is classified by network type and passed on as null,
        // which each parse method treats as no cell.
        switch (this.getNetworkType()) {
            case TelephonyStatusMonitor.PHONE_TYPE_GSM:
                this.parseGsmCell((GsmCellLocation) cellLocation);
                break;
            case TelephonyStatusMonitor.PHONE_TYPE_CDMA:
                this.parseCdmaCell((CdmaCellLocation) cellLocation);
                break;
        }

        // The timestamp is set even when nothing was parsed, so an empty result is also kept for
        // 15 s.
        this.lastRefreshTime = System.currentTimeMillis();
    }

    private void resetCellState() {
        this.cdmaNetworkId = -1;
        this.cdmaSystemId = -1;
        this.cdmaBaseStationId = -1;
        this.mnc = -1;
        this.mcc = -1;
        this.gsmLac = -1;
        this.gsmCid = -1;
        this.cdmaLatitude = -1;
        this.cdmaLongitude = -1;
    }

    @SuppressLint("MissingPermission")
    private void parseGsmCell(GsmCellLocation gsmCell) {
        if (gsmCell == null) {
            // A null location clears only the GSM fields.
            this.mnc = this.mcc = this.gsmLac = this.gsmCid = -1;
            return;
        }

        try {
            this.gsmCid = gsmCell.getCid();
            this.gsmLac = gsmCell.getLac();

            // 检查无效值（Integer.MAX_VALUE 或负数）
            if (this.gsmCid == Integer.MAX_VALUE || this.gsmCid < 0) {
                this.gsmCid = -1;
            }
            if (this.gsmLac == Integer.MAX_VALUE || this.gsmLac < 0) {
                this.gsmLac = -1;
            }

            // 获取 MCC 和 MNC, of the network the cell belongs to (not the SIM's home network)
            String operator = this.telephonyManager.getNetworkOperator();
            // The operator string is the MCC's three digits followed by the MNC. For example,
            // "12345" gives mcc 123 and mnc 45, and "123456" gives mnc 456. Shorter strings leave
            // both at the -1 set by resetCellState.
            if (!TextUtils.isEmpty(operator) && operator.length() >= 5) {
                try {
                    this.mcc = Integer.parseInt(operator.substring(0, 3));
                    this.mnc = Integer.parseInt(operator.substring(3));
                    LogUtil.e("CONTROL_SERVICE", "MCC: " + this.mcc + ", MNC: " + this.mnc);
                } catch (NumberFormatException e) {
                    LogUtil.e("WzException", "解析MCC/MNC失败");
                    this.mcc = this.mnc = -1;
                }
            }
        } catch (Exception e) {
            LogUtil.e("WzException", "解析GSM基站信息失败");
            this.mnc = this.mcc = this.gsmLac = this.gsmCid = -1;
        }
    }

    private void parseCdmaCell(CdmaCellLocation cdmaCell) {
        if (cdmaCell == null) {
            this.cdmaNetworkId = this.cdmaSystemId = this.cdmaBaseStationId = -1;
            return;
        }

        try {
            this.cdmaBaseStationId = cdmaCell.getBaseStationId();
            this.cdmaSystemId = cdmaCell.getSystemId();
            this.cdmaNetworkId = cdmaCell.getNetworkId();
            // Longitude and latitude are stored as reported, without the negative check applied to
            // the IDs below.
            this.cdmaLongitude = cdmaCell.getBaseStationLongitude();
            this.cdmaLatitude = cdmaCell.getBaseStationLatitude();

            // 检查无效值
            if (this.cdmaBaseStationId < 0) {
                this.cdmaBaseStationId = -1;
            }
            if (this.cdmaSystemId < 0) {
                this.cdmaSystemId = -1;
            }
            if (this.cdmaNetworkId < 0) {
                this.cdmaNetworkId = -1;
            }
        } catch (Exception e) {
            LogUtil.e("WzException", "解析CDMA基站信息失败");
            this.cdmaNetworkId = this.cdmaSystemId = this.cdmaBaseStationId = -1;
        }
    }

    /**
     * 停止监控
     */
    @Override
    public synchronized void stop() {
        // 取消 PhoneStateListener 的注册
        if (this.telephonyManager != null && this.phoneStateListener != null) {
            // After stop, this object keeps its telephony manager. A later getInstance returns a
            // new monitor that gets no callbacks until startListen is called on it.
            this.telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // 清理引用
        this.cellLocation = null;

        // 清空单例实例，释放静态引用
        instance = null;
    }

    /**
     * 获取基站信号强度
     */
    @Override
    public int getCellTowerSignalStrength() {
        return this.signalStrength;
    }

    /**
     * 清除状态
     */
    @Override
    public void clearState() {
        // 仅清除缓存数据，不注销监听器
        this.resetCellState();
        // Zeroing the timestamp makes the next getCdmaNetwork or getGsmNetwork refresh at once,
        // since now minus 0 is at least 15000 ms.
        this.lastRefreshTime = 0l;
        this.signalStrength = 0;
        this.serviceAvailable = false;
    }

    /**
     * 开始监听基站信息
     */
    @Override
    public void startListen() {
        if (!this.checkPermissions()) {
            LogUtil.e("CONTROL_SERVICE", "缺少必要权限，无法启动基站监听");
            return;
        }

        this.registerTelePhone();
    }

    /**
     * 检查网络定位是否允许
     */
    @Override
    public boolean isNetworkLocationAllowed() {
        return this.checkPermissions();
    }

    /**
     * 获取设备ID（IMEI/MEID）
     * 注意：需要READ_PHONE_STATE权限
     *
     * @return 设备ID，获取失败返回空字符串
     */
    @SuppressLint("MissingPermission")
    @Override
    public String getDeviceID() {
        if (!this.checkPermissions() || this.appContext  == null) {
            return "";
        }
        try {
            // Android 10+ 不再获取IMEI
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                LogUtil.e("CONTROL_SERVICE", "Android 10+ 禁止获取DeviceId");
                return "";
            }
            // The device ID is read only below API 29, and only when the manager exists.
            return this.telephonyManager != null ? this.telephonyManager.getDeviceId() : "";
        } catch (Exception e) {
            LogUtil.e("WzException", "获取DeviceId失败");
            return "";
        }
    }

    /**
     * 获取手机号码
     * 注意：需要READ_PHONE_STATE权限
     *
     * @return 手机号码，获取失败返回空字符串
     */
    @SuppressLint("MissingPermission")
    @Override
    public String getDeviceNumber() {
        if (!this.checkPermissions()) {
            return "";
        }
        try {
            return this.telephonyManager != null ? this.telephonyManager.getLine1Number() : "";
        } catch (Exception e) {
            LogUtil.e("WzException", "获取手机号失败");
            return "";
        }
    }

    /**
     * 检测当前是否有电话通话
     * @return true表示通话中
     */
    @Override
    public boolean isOnCall() {
        if (!this.checkPermissions() || this.telephonyManager == null) {
            return false;
        }

        try {
            int callState = this.telephonyManager.getCallState();
            // Both ringing and off-hook count as on a call; only idle returns false.
            return callState != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            LogUtil.e("WzException", "检测通话状态失败");
            return false;
        }
    }

    /**
     * 获取已注册的小区信息
     * @param context 应用上下文
     * @return 当前注册的小区信息，无则返回null
     */
    @SuppressLint("MissingPermission")
    @Override
    public CellInfo getRegisteredCellInfo(Context context) {
        // Returns the first cell the platform marks as registered. It returns null when there is
        // none, when the list is null, or when any call throws.
        if (context == null || !this.checkPermissions() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return null;
        }

        try {
            if (this.telephonyManager == null) {
                this.initTelephonyManager();
            }

            List<CellInfo> cellInfoList = this.telephonyManager.getAllCellInfo();
            if (cellInfoList != null) {
                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo.isRegistered()) {
                        return cellInfo;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("WzException", "获取注册小区信息失败");
        }

        return null;
    }


    /**
     * 获取所有小区信息
     * 已注册的小区放在列表第一个位置
     * @param context 应用上下文
     * @return 小区信息列表
     */
    @SuppressLint("MissingPermission")
    @Override
    public List<CellInfo> getAllCellInfo(Context context) {
        if (!this.checkPermissions() || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            LogUtil.e("CONTROL_SERVICE", "getAllCellInfo null");
            return null;
        }

        try {
            if (this.telephonyManager == null) {
                this.initTelephonyManager();
            }

            LogUtil.e("CONTROL_SERVICE", "获取基站数据中....");
            List<CellInfo> cellInfoList = this.telephonyManager.getAllCellInfo();

            if (cellInfoList != null && !cellInfoList.isEmpty()) {
                CellInfo registeredCell = null;

                // 查找已注册的小区
                for (CellInfo cellInfo : cellInfoList) {
                    if (cellInfo.isRegistered()) {
                        registeredCell = cellInfo;
                        break;
                    }
                }

                // 将已注册的小区移到第一个位置
                if (registeredCell != null) {
                    // The registered cell moves to index 0 of the list the platform returned, and
                    // the other cells keep their relative order. With no registered cell, the
                    // order is unchanged.
                    cellInfoList.remove(registeredCell);
                    cellInfoList.add(0, registeredCell);
                }

                LogUtil.e("CONTROL_SERVICE", "基站总数: " + cellInfoList.size());
            } else {
                LogUtil.e("CONTROL_SERVICE", "获取到基站数据为空");
            }

            // A null or empty list from the platform is passed through unchanged.
            return cellInfoList;
        } catch (Exception e) {
            LogUtil.e("WzException", "获取所有小区信息失败");
        }

        return null;
    }

    /**
     * 基站信息 状态变更 监听类
     * @see android.telephony.PhoneStateListener#onServiceStateChanged(android.telephony.ServiceState)
     */
   static class PalPhoneStateListener extends PhoneStateListener {
    /**
     * Back-reference to the monitor whose fields the callbacks write; destroy nulls it so later
     * callbacks do nothing.
     */
    private DefaultTelephonyStatusMonitor outer;

    public PalPhoneStateListener(DefaultTelephonyStatusMonitor outer) {
        this.outer = outer;
    }

    /* (non-Javadoc)
     * @see android.telephony.PhoneStateListener#onSignalStrengthsChanged(android.telephony.SignalStrength)
     */
    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        // Locking on the listener serialises signal callbacks with each other only; the monitor's
        // own getters take no lock.
        synchronized (this) {
            if (this.outer == null || !this.outer.checkPermissions()) {
                return;
            }

            try {
                long now = System.currentTimeMillis();
                // 限制更新频率，每秒最多更新一次
                if ((now - this.outer.lastSignalTime) > 1000) {
                    // At most one update per second: callbacks at t=0, 0.6 s and 1.2 s handle the
                    // first and third only.
                    this.outer.lastSignalTime = now;
                    // The cell is refreshed before the signal is parsed, so parseSignalStrength
                    // classifies it with the latest location. This also resets lastRefreshTime, so
                    // the get*Network methods skip their own refresh.
                    this.outer.refreshCellLocation();
                    this.parseSignalStrength(this.outer, signalStrength);
                }
            } catch (Exception e) {
                LogUtil.e("WzException", "处理信号强度失败");
            }
        }
    }

    /**
     * 解析信号强度
     */
    private void parseSignalStrength(DefaultTelephonyStatusMonitor monitor, SignalStrength signalStrength) {
        int type = monitor.getNetworkType();

        if (type == TelephonyStatusMonitor.PHONE_TYPE_CDMA) {
            monitor.signalStrength = signalStrength.getCdmaDbm();
            // A CDMA dBm at or below -128, or the unknown marker, counts as no reading and is
            // stored as 0.
            if (monitor.signalStrength <= -128 || monitor.signalStrength == Integer.MAX_VALUE) {
                monitor.signalStrength = 0;
            }
        } else if (type == TelephonyStatusMonitor.PHONE_TYPE_GSM) {
            // ASU 20 gives -113 + 40 = -73 dBm; the valid range runs from ASU 0 (-113 dBm) to ASU
            // 31 (-51 dBm).
            int level = signalStrength.getGsmSignalStrength();
            // ASU值：0-31，99表示未识别
            if (level == 99 || level < 0 || level > 31) {
                monitor.signalStrength = 0;
            } else {
                // 转换为dBm: RSSI (dBm) = -113 + 2 * ASU
                monitor.signalStrength = -113 + 2 * level;
            }
        } else {
            // 未知类型，尝试从不同API获取
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // When the type is unknown, the CDMA dBm is still tried, with -140 instead of -128
                // as the lower cutoff.
                monitor.signalStrength = signalStrength.getCdmaDbm();
                if (monitor.signalStrength <= -140 || monitor.signalStrength == Integer.MAX_VALUE) {
                    monitor.signalStrength = 0;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                monitor.signalStrength = 50;
                if (monitor.signalStrength <= -140 || monitor.signalStrength == Integer.MAX_VALUE) {
                    monitor.signalStrength = 0;
                }
            } else {
                monitor.signalStrength = 0;
            }
        }

        LogUtil.e("CONTROL_SERVICE", "信号强度(dBm): " + monitor.signalStrength);
    }

    /* (non-Javadoc)
     * @see android.telephony.PhoneStateListener#onServiceStateChanged(android.telephony.ServiceState)
     */
    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        if (this.outer != null) {
            // Only STATE_IN_SERVICE counts as available; any other state stores false.
            this.outer.serviceAvailable = (serviceState.getState() == ServiceState.STATE_IN_SERVICE);
            LogUtil.e("CONTROL_SERVICE", "网络服务状态: " + (this.outer.serviceAvailable ? "可用" : "不可用"));
        }
    }

    /**
     * 销毁监听器，释放引用
     */
    public void destroy() {
        this.outer = null;
    }
   }
}

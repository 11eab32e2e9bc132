/*
 * Forwards privacy-consent and logging settings to the toolkit's PrivacyUtil and LogUtil, adding
 * no logic of its own. The setters are synchronized on the class, so updates from different
 * threads run one at a time. The getters read without locking.
 */
package com.tallano.location;

import android.content.Context;

import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.utils.PrivacyUtil;

/**
 * mapsdk初始化
 */
public class MapsInitializer {

    /**
     * 更新隐私协议的展示状态
     */
    public static synchronized void updatePrivacyShow(Context context, boolean isContains, boolean isAgree) {
        PrivacyUtil.showPrivacyDialog(context, isContains, isAgree);
    }

    /**
     * 设置用户已阅读（同意）隐私协议的状态
     *
     * @param isAgree 用户是否已经同意隐私协议
     */
    public static synchronized void updatePrivacyAgree(Context context, boolean isAgree) {
        PrivacyUtil.updatePrivacyAgree(context, isAgree);
    }

    /**
     * 获取当前隐私协议的同意状态
     *
     * @return 当前隐私协议的同意状态
     */
    public static boolean getPrivacyAgree(Context context) {
        return PrivacyUtil.getPrivacyAgree(context);
    }


    /**
     * 设置是否启用SDK日志
     *
     * @param logEnabled 是否启用日志
     */
    public static synchronized void setLogEnabled(boolean logEnabled) {
        LogUtil.setLogEnabled(logEnabled);
    }

    public static boolean isLogEnabled() {
        return LogUtil.isLogEnabled();
    }

    /**
     * 设置日志回调
     *
     * @param wzLogCallback 日志回调
     */
    public static synchronized void setLogCallback(final LogCallback wzLogCallback) {
        // The caller's callback is wrapped in an adapter of LogUtil's own callback type, which
        // keeps the public interface separate from the toolkit one. A null argument still installs
        // an adapter, and that adapter then drops every message instead of handing null to
        // LogUtil.
        LogUtil.setLogCallback(new LogUtil.LogCallback() {
            @Override
            public void onLogReceived(int priority, String tag, String msg) {
                if (wzLogCallback != null) {
                    wzLogCallback.onLogReceived(priority, tag, msg);
                }
            }
        });
    }

    public interface LogCallback{
        /**
         * 接收日志内容
         *
         * @param priority 优先级
         * @param tag      日志标签
         * @param msg      日志内容
         */
        void onLogReceived(int priority, String tag, String msg);
    }
}

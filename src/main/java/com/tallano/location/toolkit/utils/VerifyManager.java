/*
 * Decides whether device verification is due by comparing the current custom and device ids from
 * DeviceUtils with the last stored ones and checking how long ago the last update was.
 * setNeedVerify logs these values and returns true on any change, on first install (a stored time
 * of 0), after more than three whole days, or when isTesting is set.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;

import com.tallano.location.toolkit.model.ClientInfo2;
import com.tallano.location.toolkit.model.DeviceInfo2;

public class VerifyManager {

    private Context context;
    private boolean isTesting = false;
    private boolean isVerifyPass;


    public VerifyManager(Context context) {
        this.context = context;
    }


    private boolean setNeedVerify() {
        long lastUpdate = DeviceUtils.getLastModify(context);
        long timeSpan = System.currentTimeMillis() - lastUpdate;
        LogUtil.e("CONTROL_SERVICE", "checkVerify" +
                "\nCustomId:" + DeviceUtils.getCustomId()
                + "\nLastCustomId:" + DeviceUtils.getLastCustomId(context)
                + "\nAssetId:" + DeviceUtils.getDeviceId(context)
                + "\nLastAssetId:" + DeviceUtils.getLastDeviceId(context)
                + "\nsince lastUpdate :" + (lastUpdate == 0 ? "first install " : (timeSpan / (1000 * 60 * 60 * 24) + " day")));
        // Any one condition suffices; for example, same ids and a last update 5 days ago gives
        // true through noUploadLastMonth.
        return !DeviceUtils.getCustomId().equals(DeviceUtils.getLastCustomId(context))
                || !DeviceUtils.getDeviceId(context).equals(DeviceUtils.getLastDeviceId(context))
                || lastUpdate == 0 || noUploadLastMonth(lastUpdate)  || isTesting;
    }

    /**
     * Counts whole elapsed days with integer division: 3 days 23 hours gives 3, which is not above
     * 3, so false; 4 days gives true.
     */
    private boolean noUploadLastMonth(long lastUpdate) {
        // A stored time of 0 marks first install, which setNeedVerify already treats as its own
        // case.
        if (lastUpdate == 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        long timeSpan = now - lastUpdate;
        return timeSpan / (1000 * 60 * 60 * 24) > 3;
    }



    public void verify(DeviceInfo2 info) {
    }

    private ClientInfo2 getVerifyData(DeviceInfo2 info) {
        ClientInfo2 data = new ClientInfo2();
        return data;
    }

}

/*
 * Builds LocationReport objects for upload, one static factory per kind of report, each filling a
 * new report with a random id, a DeviceInfo asset and a UserAgent product. Most factories copy
 * identifiers from a DeviceInfo2 the caller already holds, while getFastLocationTrack reads them
 * straight from DeviceUtils using a Context. The factories differ in how much they fill: the
 * Bluetooth report carries two asset fields, the sensor report carries no location but drains a
 * SensorRecorder, and the full location report adds OS, manufacturer, tenant and an encrypted
 * comment. The class holds no state.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tallano.location.toolkit.detector.SensorRecorder;
import com.tallano.location.toolkit.model.DeviceInfo;
import com.tallano.location.toolkit.model.DeviceInfo2;
import com.tallano.location.toolkit.model.LocationReport;
import com.tallano.location.toolkit.model.LocationRequest;
import com.tallano.location.toolkit.model.SensorReading;
import com.tallano.location.toolkit.model.TamperStatus;
import com.tallano.location.toolkit.model.UserAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TrackBuilder {

    /**
     * UUID.randomUUID gives a random type-4 UUID, so each report built here gets its own id
     * string.
     */
    private static String uuidGen() {
        return UUID.randomUUID().toString();
    }


    /**
     * Sparsest report: the asset holds only the device id and hashed IMEI, with no MAC, OS or
     * model, and the location request is attached as given.
     */
    public static LocationReport getBluetoothTrack(
            DeviceInfo2 deviceInfo, LocationRequest locationRequest, String sdkVersion) {
        LocationReport track = new LocationReport();
        track.id = uuidGen();

        DeviceInfo deviceToTrack = new DeviceInfo();
        deviceToTrack.id = deviceInfo.deviceId;
        deviceToTrack.imeiMd5 = deviceInfo.imeiMD5;
        track.asset = deviceToTrack;

        UserAgent userAgent = new UserAgent();
        userAgent.name = deviceInfo.product;
        userAgent.version = sdkVersion;
        track.product = userAgent;

        track.location = locationRequest;
        return track;
    }

    /**
     * Carries no location; its payload is the sensor readings taken from the recorder, and the
     * asset holds only the device id.
     */
    public static LocationReport getSensorTrack(DeviceInfo2 deviceInfo, SensorRecorder recorder, String sdkVersion) {
        LocationReport track = new LocationReport();
        DeviceInfo assetToTrack = new DeviceInfo();
        assetToTrack.id = deviceInfo.deviceId;
        track.asset = assetToTrack;

        track.id = uuidGen();

        UserAgent userAgent = new UserAgent();
        userAgent.name = deviceInfo.product;
        userAgent.version = sdkVersion;
        track.product = userAgent;


        // With a null recorder no list is created, so sensorDatas keeps whatever default the
        // report has.
        if(recorder != null) {
            track.sensorDatas = new ArrayList<>();
            List<SensorReading> l = recorder.getSensorData();
            // Readings are copied with clone, and resetList runs only after the whole list has
            // been copied, so the recorder is cleared just once its readings are held by the
            // report.
            for (SensorReading sensor : l) {
                track.sensorDatas.add(sensor.clone());
            }
            recorder.resetList();
        }
        return track;

    }

    /**
     * Fullest report: asset carries hashed identifiers, tenant, application id and OS details from
     * DeviceUtils.
     */
    public static LocationReport getLocationTrack(
            DeviceInfo2 deviceInfo,
            LocationRequest locationRequest,
            String sdkVersion) {
        LocationReport track = new LocationReport();
        DeviceInfo assetToTrack = new DeviceInfo();
        assetToTrack.id = deviceInfo.deviceId;
        assetToTrack.macAddressMd5 = deviceInfo.macMD5;
        assetToTrack.imeiMd5 = deviceInfo.imeiMD5;
        assetToTrack.tenant = deviceInfo.tenant;
        assetToTrack.product = deviceInfo.applicationId;
        assetToTrack.manufacturer = DeviceUtils.getManufacturer();
        assetToTrack.model = DeviceUtils.getModel();
        assetToTrack.os = new TamperStatus();
        assetToTrack.os.type = "ANDROID";
        assetToTrack.os.version = DeviceUtils.getOsVersion();
        track.asset = assetToTrack;


        track.location = locationRequest;
        UserAgent userAgent = new UserAgent();
        userAgent.name = deviceInfo.product;
        userAgent.version = sdkVersion;
        // The user agent comment is a one-element array holding the hex string
        // CryptoUtil.encryptIntoHexString returns for these two fixed arguments.
        String content = CryptoUtil.encryptIntoHexString("YOUR_SDK_TOKEN", "YOUR_ENCRYPTION_KEY");
        userAgent.comment = new String[]{content};
        track.product = userAgent;
        track.id = uuidGen();
        return track;
    }

    /**
     * Needs only a Context: the device id and MAC are read from DeviceUtils, so no DeviceInfo2 has
     * to exist yet; unlike getLocationTrack it sets no IMEI hash, tenant or application id.
     */
    public static LocationReport getFastLocationTrack(Context context, LocationRequest locationRequest, String sdkVersion) {
        LocationReport track = new LocationReport();
        DeviceInfo assetToTrack = new DeviceInfo();
        assetToTrack.id = DeviceUtils.getDeviceId(context);
        String mac = DeviceUtils.getMac(context);
        // The MAC is hashed with Md5Util only when it is non-empty; a null or empty MAC leaves
        // macAddressMd5 unset.
        if (!TextUtils.isEmpty(mac)) {
            assetToTrack.macAddressMd5 = Md5Util.getMD5(mac);
        }
        assetToTrack.manufacturer = DeviceUtils.getManufacturer();
        assetToTrack.model = DeviceUtils.getModel();
        assetToTrack.os = new TamperStatus();
        assetToTrack.os.type = "ANDROID";
        assetToTrack.os.version = DeviceUtils.getOsVersion();
        track.asset = assetToTrack;

        track.location = locationRequest;

        UserAgent userAgent = new UserAgent();
        // The product name here is a fixed string rather than a value from DeviceInfo2.
        userAgent.name = "WzLocation";
        userAgent.version = sdkVersion;
        track.product = userAgent;
        track.id = uuidGen();
        return track;

    }
}

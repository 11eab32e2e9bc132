/*
 * Runs Wi-Fi based positioning and uses the shared RotationSensorController as its battery-saving
 * check. Its sensor profile starts and stops together with this controller. For each scan,
 * processScan either resends the cached last location or asks the server for a position, depending
 * on whether the device counts as active and how similar the scan is to the previous one.
 * handleResult then sets the next Wi-Fi scan interval from the returned place. beforeProcess
 * switches the location listener on or off from the activity result and from the paused flag that
 * handleResult sets.
 */
package com.tallano.location.toolkit.control;

import android.content.Context;
import android.os.Looper;

import com.tallano.location.toolkit.validation.LocationValidator;
import com.tallano.location.toolkit.model.LocationConfig;
import com.tallano.location.toolkit.model.LocationRequest;
import com.tallano.location.toolkit.model.NearbyPlace;
import com.tallano.location.toolkit.model.PlaceInfo;
import com.tallano.location.toolkit.utils.LastLocationCache;
import com.tallano.location.toolkit.utils.LogUtil;
import com.tallano.location.toolkit.utils.WifiSimilarityUtil;
import com.tallano.location.toolkit.wifi.WifiNetwork;

import java.util.List;
import java.util.Vector;

public class WifiLocationController extends BaseServiceController implements Controller
{
    /**
     * Always the RotationSensorController singleton; init is called here so its SensorManager and
     * sample list exist before startProfile.
     */
    private final BatterySavingManager batterySaving;

    public WifiLocationController(final Context context, final Looper looper) {
        super(context, looper);
        this.batterySaving = RotationSensorController.getInstance();
        this.batterySaving.init(context);
    }

    @Override
    public void start(final int interval, final int delay, final LocationConfig locateConfig) {
        super.start(interval, delay, locateConfig);
        // The profile is started after the base controller, with the same interval, delay and
        // config.
        this.batterySaving.startProfile(interval, delay, locateConfig);
    }

    @Override
    public void stop() {
        super.stop();
        this.batterySaving.stopProfile();
    }

    @Override
    protected void processScan(final Vector<WifiNetwork> observations, final LocationRequest request) {
        // When inactive, the cached location is resent without checking that a cache exists.
        if (!this.batterySaving.isActive()) {
            LogUtil.e("CONTROL_SERVICE", "[\u5b9a\u4f4d]\u975e\u6d3b\u8dc3\u72b6\u6001\uff1a\u8fd4\u56de\u4e0a\u4e00\u6b21\u7ed3\u679c");
            LastLocationCache.getInstance().sendLastLocation();
        }
        else if (WifiSimilarityUtil.isPearsonSimilarityWithLast(observations)) {
            // With Wi-Fi similar to the last scan, a cached location is reused in two cases, each
            // only if a cache exists: the listener has no last known location, or its last known
            // location passes LocationValidator.isValid with 15000 ms. Otherwise the server is
            // asked.
            if (this.locationListener.getLastKnownLocation() == null && LastLocationCache.getInstance().isCacheExisted()) {
                LogUtil.e("CONTROL_SERVICE", "[\u5b9a\u4f4d]\u6d3b\u8dc3\u72b6\u6001\uff1awifi\u76f8\u4f3c\u5ea6\u8fbe\u5230\u9608\u503c;\u6ca1\u6709GPS\u7ed3\u679c;\u5b58\u5728\u7f13\u5b58 -> \u8fd4\u56de\u4e0a\u4e00\u6b21\u7ed3\u679c");
                LastLocationCache.getInstance().sendLastLocation();
            }
            else if (LocationValidator.isValid(this.locationListener.getLastKnownLocation(), 15000L) && LastLocationCache.getInstance().isCacheExisted()) {
                LogUtil.e("CONTROL_SERVICE", "[\u5b9a\u4f4d]\u6d3b\u8dc3\u72b6\u6001\uff1awifi\u76f8\u4f3c\u5ea6\u8fbe\u5230\u9608\u503c;\u6709gps\u7ed3\u679c;GPS\u7ed3\u679c\u8d85\u65f6;\u5b58\u5728\u7f13\u5b58 -> \u8fd4\u56de\u4e0a\u4e00\u6b21\u7ed3\u679c");
                LastLocationCache.getInstance().sendLastLocation();
            }
            else {
                LogUtil.e("CONTROL_SERVICE", "[\u5b9a\u4f4d]\u6d3b\u8dc3\u72b6\u6001\uff1awifi\u76f8\u4f3c\u5ea6\u8fbe\u5230\u9608\u503c;\u8bf7\u6c42TrackServer");
                this.requestPosition(request);
            }
        }
        else {
            LogUtil.e("CONTROL_SERVICE", "[\u5b9a\u4f4d]\u6d3b\u8dc3\u72b6\u6001\uff1awifi\u76f8\u4f3c\u5ea6\u6ca1\u6709\u8fbe\u5230\u9608\u503c;\u8bf7\u6c42TrackServer");
            this.requestPosition(request);
        }
        // The current scan becomes the baseline for the next similarity check whatever branch was
        // taken, including when inactive.
        WifiSimilarityUtil.setLastSimilarityWifiObservation(observations);
    }

    @Override
    protected boolean handleResult(final PlaceInfo placeInfo) {
        // This default is used when the result carries no location, and paused then keeps its
        // previous value.
        int scanInterval = 5000;
        if (placeInfo.location != null) {
            final List<NearbyPlace> nearbyPlaces = placeInfo.location.nearbyPlaces;
            // A main place takes precedence over nearby places: the interval is 10000 and the
            // listener is paused.
            if (placeInfo.location.main != null) {
                scanInterval = 10000;
                LogUtil.e("CONTROL_SERVICE", "\u5f53\u524d\u4f4d\u4e8e\u4e3b\u573a\u666f\uff0c\u626b\u63cf\u95f4\u969410000");
                this.paused = true;
            }
            else {
                this.paused = false;
                if (nearbyPlaces != null && nearbyPlaces.size() > 0) {
                    final NearbyPlace place = nearbyPlaces.get(0);
                    // Only the first nearby place is read. A distance of 20000 or more gives
                    // 120000, 10000 up to 20000 gives 60000, and any other positive distance gives
                    // 30000. For example, 12000 selects 60000 and 3000 selects 30000.
                    if (place.distance > 0.0) {
                        if (place.distance >= 20000.0) {
                            scanInterval = 120000;
                            LogUtil.e("CONTROL_SERVICE", "\u6700\u8fd1\u5546\u573a\u7684\u8ddd\u79bb:" + place.distance + " \u6863\u4f4d3\uff0c\u626b\u63cf\u95f4\u9694\uff1a" + scanInterval);
                        }
                        else if (place.distance >= 10000.0) {
                            scanInterval = 60000;
                            LogUtil.e("CONTROL_SERVICE", "\u6700\u8fd1\u5546\u573a\u7684\u8ddd\u79bb:" + place.distance + " \u6863\u4f4d2\uff0c\u626b\u63cf\u95f4\u9694\uff1a" + scanInterval);
                        }
                        else if (place.distance >= 5000.0) {
                            scanInterval = 30000;
                            LogUtil.e("CONTROL_SERVICE", "\u6700\u8fd1\u5546\u573a\u7684\u8ddd\u79bb:" + place.distance + " \u6863\u4f4d1\uff0c\u626b\u63cf\u95f4\u9694\uff1a" + scanInterval);
                        }
                        else {
                            scanInterval = 30000;
                            LogUtil.e("CONTROL_SERVICE", "\u6700\u8fd1\u5546\u573a\u7684\u8ddd\u79bb:" + place.distance + " \u6863\u4f4d1\uff0c\u626b\u63cf\u95f4\u9694\uff1a" + scanInterval);
                        }
                    }
                    else {
                        // A distance of zero or less gets the same 10000 interval as a main place,
                        // but without pausing.
                        scanInterval = 10000;
                        LogUtil.e("CONTROL_SERVICE", "\u5f53\u524d\u4f4d\u4e8e\u4e3b\u573a\u666f\uff0c\u626b\u63cf\u95f4\u969410000");
                    }
                }
                else {
                    // A location with no nearby places gives 20000.
                    scanInterval = 20000;
                    LogUtil.e("CONTROL_SERVICE", "\u6700\u8fd1\u5546\u573a\u7684\u8ddd\u79bb:\u5927\u4e8e20000 \u6863\u4f4d3\uff0c\u626b\u63cf\u95f4\u9694\uff1a120000");
                }
            }
        }
        this.wifiController.adjustInterval(scanInterval);
        // The result is reported as handled on every path.
        return true;
    }

    @Override
    public void beforeProcess() {
        // The listener follows the activity check first and the paused check after it, so a pause
        // from handleResult wins even when active.
        if (!this.batterySaving.isActive()) {
            this.locationListener.stopListening();
        }
        else {
            this.locationListener.startListening();
        }
        if (this.paused) {
            this.locationListener.stopListening();
        }
        // Inactive with a cache, the cached location is resent and extendTimeOut is skipped.
        // Inactive without a cache, control falls through to extendTimeOut.
        if (!this.batterySaving.isActive() && LastLocationCache.getInstance().isCacheExisted()) {
            LastLocationCache.getInstance().sendLastLocation();
            LogUtil.e("CONTROL_SERVICE", "[\u5b9a\u4f4d]\u975e\u6d3b\u8dc3\u72b6\u6001\uff1a\u5b58\u5728\u7f13\u5b58;\u8fd4\u56de\u4e0a\u4e00\u6b21\u7ed3\u679c");
            return;
        }
        if (!this.batterySaving.isActive()) {
            this.wifiController.extendTimeOut();
        }
    }
}

/*
 * Describes a circular fence as a center point plus an int radius. The center is converted with
 * toGcj02Point and stored as one PointGeometry in the inherited geoFence, and the radius is kept
 * in geoFence.pointRadius. The two are written separately, so setCenter leaves the radius
 * unchanged and setRadius leaves the geometry unchanged. getBundle serializes geoFence under
 * "BUNDLE_ADDFENCE", the key ServiceDefault reads for an add-fence request.
 */
package com.tallano.location;

import android.os.Bundle;

import com.tallano.location.toolkit.model.Geometry;
import com.tallano.location.toolkit.model.PointGeometry;
import com.tallano.location.toolkit.model.GeoFence;
import com.tallano.location.toolkit.model.LngLatAlt;
import com.tallano.location.toolkit.utils.SerializationUtil;

import java.util.ArrayList;

/**
 * 圆形围栏
 */
public class WzRoundGeoFence extends WzGeoFence {

    public WzRoundGeoFence() {
    }

    public WzRoundGeoFence(GeoFence geoFence) {
        this.geoFence = geoFence;
    }

    /**
     * 创建圆形地理围栏对象
     * @param center 地理中心点
     * @param radius 围栏半径
     */
    public WzRoundGeoFence(WzLatLng center, int radius) {
        putIntoGeometry(center);
        geoFence.pointRadius = radius;
    }

    /**
     * @param center 中心点
     */
    private void putIntoGeometry(WzLatLng center) {
        // Replaces the whole geometries list, so only the latest center is kept; a null center
        // throws NullPointerException after this reset.
        geoFence.geometries = new ArrayList<>();
        Geometry geometry = new PointGeometry();
        geometry.setCoordinates(center.toGcj02Point());
        geoFence.geometries.add(geometry);
    }

    /**
     * 返回围栏的中心点
     * @return 地理中心点
     */
    public WzLatLng getCenter() {
        // Null when there is no geometry, when the first one is not a PointGeometry, or when its
        // coordinates are missing; the returned point is the stored, converted one.
        if (geoFence.geometries != null && geoFence.geometries.size() > 0) {
            Geometry geometry = geoFence.geometries.get(0);
            if (geometry instanceof PointGeometry) {
                LngLatAlt lngLatAlt = ((PointGeometry) geometry).getCoordinates();
                if (lngLatAlt != null) {
                    return new WzLatLng(lngLatAlt.latitude, lngLatAlt.longitude);
                }
            }
        }
        return null;
    }

    /**
     * 返回圆形围栏的半径
     * @return 围栏半径
     */
    public int getRadius() {
        return geoFence.pointRadius;
    }

    /**
     * 需设置中心点
     * @param center 中心点
     */
    public void setCenter(WzLatLng center) {
        putIntoGeometry(center);
    }

    /**
     * 设置圆形围栏的半径
     * @param radius 半径
     */
    public void setRadius(int radius) {
        geoFence.pointRadius = radius;
    }

    /**
     * 获取包含地理围栏信息的Bundle
     * @return 将地理围栏信息塞入参数的Bundle
     */
    Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putByteArray("BUNDLE_ADDFENCE", SerializationUtil.toSerializable(geoFence));
        return bundle;
    }
}

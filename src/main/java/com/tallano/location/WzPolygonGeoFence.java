/*
 * Builds a fence from an ordered list of WzLatLng points and reads them back. Each point is
 * converted with toGcj02Point and all of them are stored as one LineStringGeometry in the
 * inherited geoFence. The constructor and setLatLngList share putIntoGeometry, which replaces the
 * whole geometries list on every call. getBundle serializes geoFence under "BUNDLE_ADDFENCE", the
 * key ServiceDefault reads when it handles an add-fence request.
 */
package com.tallano.location;

import android.os.Bundle;

import com.tallano.location.toolkit.model.Geometry;
import com.tallano.location.toolkit.model.GeoFence;
import com.tallano.location.toolkit.model.LineStringGeometry;
import com.tallano.location.toolkit.model.LngLatAlt;
import com.tallano.location.toolkit.utils.SerializationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形围栏
 */
public class WzPolygonGeoFence extends WzGeoFence {

    public WzPolygonGeoFence() {
    }

    public WzPolygonGeoFence(GeoFence geoFence) {
        this.geoFence = geoFence;
    }

    public WzPolygonGeoFence(List<WzLatLng> latLngList) {
        this();
        putIntoGeometry(latLngList);
    }

    /**
     * 将LatLng列表转换成几何对象
     * @param latLngList 地理坐标列表
     */
    private void putIntoGeometry(List<WzLatLng> latLngList) {
        // A fresh list replaces any earlier geometries, so a second call drops the first set of
        // points. A null latLngList throws NullPointerException in the loop, after this reset has
        // already happened.
        geoFence.geometries = new ArrayList<>();
        List<LngLatAlt> coordinates = new ArrayList<>();
        for (WzLatLng latLng : latLngList) {
            coordinates.add(latLng.toGcj02Point());
        }
        Geometry geometry = new LineStringGeometry();
        geometry.setCoordinates(coordinates);
        geoFence.geometries.add(geometry);
    }

    /**
     * 返回围栏的地理坐标列表
     *
     * @return 地理坐标列表
     */
    public List<WzLatLng> getLatLngList() {
        // Only the first geometry is read; with no geometries, or a first one that is not a
        // LineStringGeometry, the result is null. Points come back as stored after toGcj02Point,
        // with no reverse conversion.
        if (geoFence.geometries != null && geoFence.geometries.size() > 0) {
            Geometry geometry = geoFence.geometries.get(0);
            if (geometry instanceof LineStringGeometry) {
                List<LngLatAlt> coordinates = ((LineStringGeometry) geometry).getCoordinates();
                List<WzLatLng> latLngList = new ArrayList<>();
                for (LngLatAlt lngLatAlt : coordinates) {
                    latLngList.add(new WzLatLng(lngLatAlt.latitude, lngLatAlt.longitude));
                }
                return latLngList;
            }
        }
        return null;
    }

    /**
     * 需设置围栏地理坐标列表
     * @param latLngList 地理坐标列表
     */
    public void setLatLngList(List<WzLatLng> latLngList) {
        putIntoGeometry(latLngList);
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

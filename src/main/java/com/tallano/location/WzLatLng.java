/*
 * Holds a latitude and longitude plus an optional coordinate-system name. Through
 * CoordinateTransform it converts the pair to a gcj02 LngLatAlt when the toolkit needs one.
 */
package com.tallano.location;

import android.text.TextUtils;

import com.tallano.location.toolkit.model.LngLatAlt;
import com.tallano.location.toolkit.utils.CoordinateTransform;

/**
 * 经纬度坐标
 */
public class WzLatLng {

    private double longitude = 0D;
    private double latitude = 0D;
    private String coordinateType;

    public WzLatLng() {

    }

    public WzLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Both values are narrowed to float before being stored as double, as are the values passed to
     * the two setters.
     */
    public WzLatLng(LngLatAlt point) {
        this.latitude = (float) point.latitude;
        this.longitude = (float) point.longitude;
    }

    public void setCoordinateType(String coordinateType) {
        // Exactly "bd09", "gcj02" and "wgs84" are accepted, case-sensitively. A null argument
        // throws NullPointerException from equals.
        if (!(coordinateType.equals("bd09") || coordinateType.equals("gcj02")
                || coordinateType.equals("wgs84"))) {
            throw new IllegalArgumentException("不支持的坐标系" + coordinateType + ",目前仅支持"
                    + "bd09" + "," + "gcj02" + "," + "wgs84");
        }
        this.coordinateType = coordinateType;
    }

    public String getCoordinateType() {
        return coordinateType;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    /**
     * 将所给坐标按coordinateType转换为gcj02坐标
     *
     * @return gcj02坐标系经纬度
     */
    LngLatAlt toGcj02Point() {
        // With no type set, the point is taken as gcj02 already and returned unchanged, the same
        // as for "gcj02".
        if (coordinateType == null || TextUtils.isEmpty(coordinateType)) {
            return new LngLatAlt(longitude, latitude);
        }
        if (coordinateType.equals("bd09")) {
            Double[] point = CoordinateTransform.bd09ToGcj02(this.longitude, this.latitude);
            // The code reads point[0] as longitude and point[1] as latitude, the same order as the
            // arguments, and narrows both to float.
            return new LngLatAlt(point[0].floatValue(), point[1].floatValue());
        } else if (coordinateType.equals("wgs84")) {
            Double[] point = CoordinateTransform.wgs84ToGcj02(this.longitude, this.latitude);
            return new LngLatAlt(point[0].floatValue(), point[1].floatValue());
        } else {
            return new LngLatAlt(longitude, latitude);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // No separator is added, so latitude 39.9 and longitude 116.4 print as
        // "lat:39.9lon:116.4".
        sb.append("lat:").append(latitude).append("lon:").append(longitude);
        return sb.toString();
    }
}

/*
 * Carries one location fix as an Android Location with provider "WZ", extended with address,
 * scene, POI, tag and nearby-place data from a toolkit PlaceInfo. A result arrives either as a
 * PlaceInfo object or as serialized PlaceInfo bytes in a Bundle. Both constructors copy the
 * position into the base Location and keep the Address and Place models as toolkit objects.
 * Getters turn those models into new WzPlace values on each call, and the business-area list is
 * built once, on first use. writeToParcel and CREATOR must keep the same field order for the extra
 * fields.
 */
package com.tallano.location;

import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.Address;
import com.tallano.location.toolkit.model.IdName;
import com.tallano.location.toolkit.model.NearbyPlace;
import com.tallano.location.toolkit.model.Place;
import com.tallano.location.toolkit.model.PlaceInfo;
import com.tallano.location.toolkit.utils.SerializationUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 定位结果封装类
 */
public final class WzLocation extends Location implements Serializable, Cloneable {

    /**
     * Defaults to an empty string. getId also maps a null id, which the Bundle constructor can
     * store, to "".
     */
    private String id = "";
    private float confidence = 0F;
    /**
     * Starts as an empty Address and is replaced only by a non-null one in both constructors that
     * read a PlaceInfo, so the address getters normally read this object.
     */
    private Address address = new Address();
    private Place subScene;
    private Place mainScene;
    private Place place;
    /**
     * Not filled by any constructor or by CREATOR; getBusinessAreas builds it from address when
     * first asked.
     */
    private List<WzPlace> businessAreas;
    private List<WzTag> tags;
    private List<WzPlace> nearbyPlaces;
    private String source;

    /**
     * Every constructor except the Location copy one uses provider "WZ"; the copy keeps the
     * source's provider.
     */
    public WzLocation() {
        super("WZ");
    }

    public WzLocation(String id) {
        super("WZ");
        this.id = id;
    }

    public WzLocation(PlaceInfo placeInfo) {
        super("WZ");
        // The whole conversion runs inside a catch of Throwable, so a failure part way leaves a
        // partly filled location instead of throwing. Fields set before the failure stay set, and
        // source is set only if everything before it succeeded.
        try {
            // A null PlaceInfo or null location leaves all defaults: provider "WZ", empty id, zero
            // coordinates and an empty Address.
            if (placeInfo == null) {
                return;
            }
            if (placeInfo.location == null) {
                return;
            }
            if (placeInfo.location.address != null) {
                address = placeInfo.location.address;
            }

            if (placeInfo.location.main != null) {
                mainScene = placeInfo.location.main;
            }

            if (placeInfo.location.sub != null) {
                subScene = placeInfo.location.sub;
            }

            if (placeInfo.location.place != null) {
                place = placeInfo.location.place;
            }

            // Tags live on PlaceInfo itself, not on its location, but are copied only once
            // location is known to be non-null.
            if (placeInfo.tags != null && placeInfo.tags.size() > 0) {
                tags = new ArrayList<>();
                for (IdName idName : placeInfo.tags) {
                    tags.add(new WzTag(idName.id, idName.name));
                }
            }

            if (placeInfo.location.position != null) {
                // A zero confidence or accuracy is skipped, leaving confidence at 0 and accuracy
                // as the base Location has it.
                if (placeInfo.location.position.confidence != 0) {
                    confidence = (float) placeInfo.location.position.confidence;
                }
                if (placeInfo.location.position.accuracy != 0) {
                    setAccuracy((float) placeInfo.location.position.accuracy);
                }

                // Coordinates and altitude are set only when point exists; otherwise they stay 0.
                if (placeInfo.location.position.point != null) {
                    setLongitude(placeInfo.location.position.point.longitude);
                    setLatitude(placeInfo.location.position.point.latitude);
                    setAltitude(placeInfo.location.position.point.altitude);
                }
                // The position timestamp wins unless it is 0. With position.timestamp 0 and
                // location.timestamp 5000, the time becomes 5000. Time is set only when a position
                // exists.
                setTime(placeInfo.location.position.timestamp == 0 ? placeInfo.location.timestamp : placeInfo.location.position.timestamp);
            }
            // An empty or null id keeps the default "" instead of overwriting it.
            if (!TextUtils.isEmpty(placeInfo.id)) {
                id = placeInfo.id;
            }
            if (placeInfo.location.nearbyPlaces != null && placeInfo.location.nearbyPlaces.size() > 0) {
                nearbyPlaces = new ArrayList<>();
                for (int i = 0; i < placeInfo.location.nearbyPlaces.size(); i++) {
                    NearbyPlace nearbyPlace = placeInfo.location.nearbyPlaces.get(i);
                    // Nearby places get an empty id and only their first category. With no
                    // categories, the category becomes 0 and "".
                    WzPlace wzPlace = new WzPlace(
                            "",
                            nearbyPlace.name,
                            nearbyPlace.categories != null && nearbyPlace.categories.size() > 0 ? nearbyPlace.categories.get(0).id : 0,
                            nearbyPlace.categories != null && nearbyPlace.categories.size() > 0 ? nearbyPlace.categories.get(0).name : "",
                            nearbyPlace.type);
                    nearbyPlaces.add(wzPlace);
                }
            }

            source = placeInfo.source;
        } catch (Throwable throwable) {

        }
    }

    /**
     * Copies only the base Location fields; the added fields keep their defaults until CREATOR
     * overwrites them from the parcel.
     */
    public WzLocation(Location location) {
        super(location);
    }

    public WzLocation(Bundle bundle) {
        super("WZ");
        byte[] bytes = bundle.getByteArray("BUNDLE_TRACK_BYTE_ARRAY");
        // The Bundle carries a serialized PlaceInfo. If it deserializes to null, every field keeps
        // its default. Unlike the PlaceInfo constructor this one has no catch, so exceptions
        // raised here reach the caller.
        PlaceInfo info = SerializationUtil.getFromSerializableBytes(bytes, PlaceInfo.class);
        if (info != null) {
            // The id is copied as is, even when null or empty; getId turns both into "".
            id = info.id;
            if (info.location != null) {
                if (info.location.position != null) {
                    if (info.location.position.point != null) {
                        setLatitude(info.location.position.point.latitude);
                        setLongitude(info.location.position.point.longitude);
                        setAltitude(info.location.position.point.altitude);
                        // Here bearing, speed, accuracy and confidence are copied even when 0, and
                        // only when a point is present. The time uses the same fallback as the
                        // PlaceInfo path.
                        setBearing((float) info.location.position.heading);
                        setSpeed((float) info.location.position.velocity);
                        setTime(info.location.position.timestamp == 0
                                ? info.location.timestamp : info.location.position.timestamp);
                        setAccuracy((float) info.location.position.accuracy);
                        confidence = (float) info.location.position.confidence;
                    }
                }

                if (info.location.address != null) {
                    address = info.location.address;
                }

                if (info.location.main != null) {
                    mainScene = info.location.main;
                }

                if (info.location.sub != null) {
                    subScene = info.location.sub;
                }

                if (info.location.place != null) {
                    place = info.location.place;
                }

                if (info.tags != null && info.tags.size() > 0) {
                    tags = new ArrayList<>();
                    for (IdName idName : info.tags) {
                        tags.add(new WzTag(idName.id, idName.name));
                    }
                }

                if (info.location.nearbyPlaces != null && info.location.nearbyPlaces.size() > 0) {
                    nearbyPlaces = new ArrayList<>();
                    for (NearbyPlace place : info.location.nearbyPlaces) {
                        WzPlace wzPlace = new WzPlace(
                                "",
                                place.name,
                                place.categories != null && place.categories.size() > 0 ? place.categories.get(0).id : 0,
                                place.categories != null && place.categories.size() > 0 ? place.categories.get(0).name : "",
                                place.type);
                        nearbyPlaces.add(wzPlace);
                    }
                }

                source = info.source;
            }
        }
    }

    /**
     * 获取纬度
     *
     * @return 纬度
     */
    public double getLatitude() {
        return super.getLatitude();
    }

    /**
     * 获取经度
     *
     * @return 经度
     */
    public double getLongitude() {
        return super.getLongitude();
    }

    /**
     * 获取海拔
     *
     * @return 海拔高度
     */
    public double getAltitude() {
        return super.getAltitude();
    }

    /**
     * 获取置信度
     *
     * @return 置信度
     */
    public float getConfidence() {
        return confidence;
    }

    /**
     * 获取精度
     *
     * @return 精度范围（半径米）
     */
    public float getAccuracy() {
        return super.getAccuracy();
    }

    /**
     * 获取航向
     *
     * @return 航向
     */
    public float getBearing() {
        return super.getBearing();
    }

    /**
     * 获取速度
     *
     * @return 速度
     */
    public float getSpeed() {
        return super.getSpeed();
    }

    /**
     * 获取提供者
     *
     * @return 提供者
     */
    public String getProvider() {
        return super.getProvider();
    }

    /**
     * 获取详细地址
     *
     * @return 地址
     */
    public String getAddress() {
        // The "" fallback applies only when address is null. A field missing inside a present
        // Address is returned as Address holds it.
        return address != null ? address.name : "";
    }

    /**
     * 获取地址描述
     *
     * @return 地址描述
     */
    public String getAddressDescription() {
        return address != null ? address.description : "";
    }

    /**
     * 获取国家
     *
     * @return 国家
     */
    public String getCountry() {
        return address != null ? address.country : "";
    }

    /**
     * 获取国家代码
     *
     * @return 国家代码
     */
    public String getCountryCode() {
        return address != null ? address.countryCode : "";
    }

    /**
     * 获取省份代码
     *
     * @return 省份代码
     */
    public String getProvinceCode() {
        return address != null ? address.provinceCode : "";
    }

    /**
     * 获取省份
     *
     * @return 省份
     */
    public String getProvince() {
        return address != null ? address.province : "";
    }

    /**
     * 获取城市
     *
     * @return 城市
     */
    public String getCity() {
        return address != null ? address.city : "";
    }

    /**
     * 获取城市代码
     * <p>
     * 城市代码
     *
     * @return 城市代码
     */
    public String getCityCode() {
        return address != null ? address.cityCode : "";
    }

    /**
     * 获取城区信息
     *
     * @return 区县
     */
    public String getDistrict() {
        return address != null ? address.district : "";
    }

    /**
     * 获取城区编码
     *
     * @return 城区编码
     */
    public String getDistrictCode() {
        return address != null ? address.districtCode : "";
    }

    /**
     * 获取乡镇街道信息
     *
     * @return 乡镇街道信息
     */
    public String getTownship() {
        return address != null ? address.township : "";
    }

    /**
     * 获取街道信息
     *
     * @return 街道信息
     */
    public String getStreet() {
        return address != null ? address.street : "";
    }

    /**
     * 获取门牌信息
     *
     * @return 门牌信息
     */
    public String getHouseNumber() {
        return address != null ? address.houseNumber : "";
    }

    /**
     * 获取区域
     *
     * @return 区域
     */
    public WzPlace getBoundingArea() {
        try {
            // address is dereferenced without a null check. If it were null, the exception is
            // caught and null returned, the same result as having no bounding area.
            if (address.boundingArea == null) {
                return null;
            }
            // Each call builds a new WzPlace; a missing category becomes id 0 and name "".
            return new WzPlace(
                    address.boundingArea.id,
                    address.boundingArea.name,
                    address.boundingArea.category != null ? address.boundingArea.category.id : 0,
                    address.boundingArea.category != null ? address.boundingArea.category.name : "",
                    address.boundingArea.type);
        } catch (Throwable throwable) {

        }
        return null;
    }

    /**
     * 获取room信息
     *
     * @return 房间号
     */
    public String getRoom() {
        return address != null ? address.room : "";
    }

    /**
     * 获取楼层信息
     *
     * @return 楼层信息
     */
    public String getFloor() {
        return address != null ? address.floor : "";
    }

    /**
     * 获取建筑物id
     *
     * @return 建筑物id
     */
    public String getBuildingId() {
        // Needs both address and building; if either is missing the result is "".
        return address != null && address.building != null ? address.building.id : "";
    }

    /**
     * 获取建筑物名称
     *
     * @return 建筑物名称
     */
    public String getBuildingName() {
        return address != null && address.building != null ? address.building.name : "";
    }

    /**
     * 获取商圈
     *
     * @return 商圈
     */
    public List<WzPlace> getBusinessAreas() {
        // Filled from the address's business areas on first use; null when the address has none.
        if (businessAreas == null && address != null && address.businessAreas != null) {
            businessAreas = new ArrayList<>();
            for (Place area : address.businessAreas) {
                businessAreas.add(new WzPlace(
                        area.id,
                        area.name,
                        area.category != null ? area.category.id : 0,
                        area.category != null ? area.category.name : "",
                        area.type));
            }
        }
        // Later calls return the same cached list object, so changes a caller makes to it are seen
        // by every later call. When address has no business areas the field stays null and is
        // checked again on the next call.
        return businessAreas;
    }


    /**
     * 获取用户所在位置背景标签
     *
     * @return 用户背景标签
     */
    public List<WzTag> getTags() {
        // The stored list is returned directly and is null, not empty, when the PlaceInfo had no
        // tags.
        return tags;
    }

    /**
     * 获取周围兴趣点
     *
     * @return 周围兴趣点列表
     */
    public List<WzPlace> getNearbyPlaces() {
        // Likewise null rather than empty when there were no nearby places.
        return nearbyPlaces;
    }

    /**
     * 获取此位置对应的id
     *
     * @return 此位置对应的id，为空时返回空字符串
     */
    public String getId() {
        // Covers both null and empty, so this getter never returns null.
        return TextUtils.isEmpty(id) ? "" : id;
    }

    public String getPostCode() {
        return address != null ? address.postCode : "";
    }



    /**
     * 获取场景信息
     *
     * @return 场景信息
     */
    @Deprecated
    public WzPlace getScenario() {
        // Returns the same content as getSubScene, built from subScene.
        try {
            return subScene != null ?
                    new WzPlace(
                            subScene.id,
                            subScene.name,
                            subScene.category == null ? 0 : subScene.category.id,
                            subScene.category == null ? "" : subScene.category.name,
                            subScene.type) : null;
        } catch (Throwable throwable) {

        }
        return null;
    }

    /**
     * 获取poi信息
     *
     * @return poi信息
     */
    public WzPlace getPlace() {
        try {
            return place != null ?
                    new WzPlace(
                            place.id,
                            place.name,
                            place.category == null ? 0 : place.category.id,
                            place.category == null ? "" : place.category.name,
                            place.type) : null;
        } catch (Throwable throwable) {

        }
        return null;
    }

    /**
     * 获取子场景信息
     *
     * @return 子场景信息
     */
    public WzPlace getSubScene() {
        try {
            return subScene != null ?
                    new WzPlace(
                            subScene.id,
                            subScene.name,
                            subScene.category == null ? 0 : subScene.category.id,
                            subScene.category == null ? "" : subScene.category.name,
                            subScene.type) : null;
        } catch (Throwable throwable) {

        }
        return null;
    }

    /**
     * 获取主场景信息
     *
     * @return 主场景信息
     */
    public WzPlace getMainScene() {
        try {
            return mainScene != null ?
                    new WzPlace(
                            mainScene.id,
                            mainScene.name,
                            mainScene.category == null ? 0 : mainScene.category.id,
                            mainScene.category == null ? "" : mainScene.category.name,
                            mainScene.type) : null;
        } catch (Throwable throwable) {

        }
        return null;
    }

    /**
     * 获取定位来源
     *
     * @return 定位来源
     */
    public String getSource() {
        // Null when the PlaceInfo path failed before reaching source, or when the Bundle held no
        // location.
        return source;
    }

    void setSource(String source) {
        this.source = source;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The base Location fields come first, then this class's own fields in CREATOR's order.
        super.writeToParcel(out, i);
        out.writeString(id);
        out.writeFloat(confidence);
        // Address and Place travel as Java-serialized objects. businessAreas is not written;
        // getBusinessAreas rebuilds it from address after reading.
        out.writeSerializable(address);
        out.writeSerializable(subScene);
        out.writeSerializable(mainScene);
        out.writeSerializable(place);
        // writeValue records the runtime type and also handles null, so a null list comes back as
        // null from readValue in CREATOR.
        out.writeValue(tags);
        out.writeValue(nearbyPlaces);
        out.writeString(source);
    }

    /**
     * Reading a field out of order shifts every later read, so any field added to writeToParcel
     * needs the matching read at the same position here.
     */
    public static final Parcelable.Creator<WzLocation> CREATOR = new Parcelable.Creator<WzLocation>() {

        @Override
        @SuppressWarnings("unchecked")
        public WzLocation createFromParcel(Parcel in) {
            // The base Location is read first and then wrapped; the extra fields follow it.
            WzLocation location = new WzLocation(Location.CREATOR.createFromParcel(in));
            location.id = in.readString();
            location.confidence = in.readFloat();
            location.address = (Address) in.readSerializable();
            location.subScene = (Place) in.readSerializable();
            location.mainScene = (Place) in.readSerializable();
            location.place = (Place) in.readSerializable();
            // This class's own loader is passed so readValue can resolve the element classes. The
            // unchecked casts rely on the parcel having been written by writeToParcel.
            location.tags = (List<WzTag>) in.readValue(WzLocation.class.getClassLoader());
            location.nearbyPlaces = (List<WzPlace>) in.readValue(WzLocation.class.getClassLoader());
            location.source = in.readString();
            return location;
        }

        @Override
        public WzLocation[] newArray(int size) {
            return new WzLocation[size];
        }
    };

    @Override
    public WzLocation clone() {
        // The field-by-field copy keeps this class's fields; set gives it its own copy of the
        // base Location's extras.
        WzLocation location = null;
        try {
            location = ((WzLocation) super.clone());
            location.set(this);
        } catch (Throwable throwable) {

        }
        // Returns null when cloning fails, since the exception is swallowed. The clone shares
        // address, the Place objects and the lists with the original rather than copying them.
        return location;
    }
}

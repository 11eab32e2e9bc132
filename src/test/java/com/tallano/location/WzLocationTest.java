/*
 * Builds a WzLocation from a hand-made PlaceInfo, both directly and from a Bundle holding its
 * serialized bytes. It then checks that id, position, confidence, address, scenes, tags, nearby
 * places and source survive a Parcel round trip and clone.
 */
package com.tallano.location;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.tallano.location.toolkit.model.Address;
import com.tallano.location.toolkit.model.IdName;
import com.tallano.location.toolkit.model.LngLatAlt;
import com.tallano.location.toolkit.model.LocationResult;
import com.tallano.location.toolkit.model.NearbyPlace;
import com.tallano.location.toolkit.model.Place;
import com.tallano.location.toolkit.model.PlaceInfo;
import com.tallano.location.toolkit.model.PositionFix;
import com.tallano.location.toolkit.utils.SerializationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * A location keeps what the server answered, built from a PlaceInfo, through a parcel and as a clone.
 */
@RunWith(RobolectricTestRunner.class)
public class WzLocationTest {
    /**
     * Builds a filled answer: a main and a sub place, one tag, an address name, a point with 0.8
     * confidence and one nearby place.
     */
    private static PlaceInfo sceneAnswer() {
        PlaceInfo info = new PlaceInfo("loc-1");
        info.source = "wifi";
        info.tags = new ArrayList<>(List.of(new IdName("t-1", "shopping")));
        info.location = new LocationResult();
        info.location.main = new Place("p-1", "Riverside Mall", "", 1, "mall");
        info.location.sub = new Place("p-2", "Food Court", "", 2, "food");
        info.location.address = new Address();
        info.location.address.name = "1 Riverside Road";
        info.location.position = new PositionFix();
        // LngLatAlt takes longitude first, so the latitude read back is 31.23.
        info.location.position.point = new LngLatAlt(121.4792, 31.23);
        info.location.position.confidence = 0.8;
        NearbyPlace nearby = new NearbyPlace();
        nearby.name = "City Library";
        info.location.nearbyPlaces = new ArrayList<>(List.of(nearby));
        return info;
    }

    @Test
    public void placeInfoKeepsScenesAndTags() {
        WzLocation location = new WzLocation(sceneAnswer());
        assertEquals("Riverside Mall", location.getMainScene().getName());
        assertEquals("Food Court", location.getSubScene().getName());
        assertEquals("shopping", location.getTags().get(0).getName());
    }

    @Test
    public void parcelAndCloneKeepEveryField() {
        Bundle bundle = new Bundle();
        // WzLocation(Bundle) rebuilds the PlaceInfo from the serialized bytes stored under this
        // key.
        bundle.putByteArray("BUNDLE_TRACK_BYTE_ARRAY", SerializationUtil.toSerializable(sceneAnswer()));
        WzLocation location = new WzLocation(bundle);
        Parcel parcel = Parcel.obtain();
        location.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed so that createFromParcel reads from the first written byte
        // instead of the end.
        parcel.setDataPosition(0);
        // List.of builds both copies before the loop starts, the parcel copy first, and each copy
        // must show every field.
        for (WzLocation copy : List.of(WzLocation.CREATOR.createFromParcel(parcel), location.clone())) {
            assertEquals("loc-1", copy.getId());
            assertEquals(31.23, copy.getLatitude(), 1e-9);
            // The double 0.8 comes back as a float, hence 0.8f with a 1e-6 tolerance.
            assertEquals(0.8f, copy.getConfidence(), 1e-6);
            assertEquals("1 Riverside Road", copy.getAddress());
            assertEquals("Riverside Mall", copy.getMainScene().getName());
            assertEquals("Food Court", copy.getSubScene().getName());
            assertEquals("shopping", copy.getTags().get(0).getName());
            assertEquals("City Library", copy.getNearbyPlaces().get(0).getName());
            assertEquals("wifi", copy.getSource());
        }
        // Returns the parcel to Android's pool once it has been read.
        parcel.recycle();
    }
}

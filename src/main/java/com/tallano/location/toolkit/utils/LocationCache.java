/*
 * Keeps the most recent location response as a JSON string, an id and a write time in
 * SharedPreferences, in two separate slots: one in a preferences file the caller names, and one in
 * the fixed file PREFS_NAME. Each cache method overwrites its slot with apply, which writes
 * asynchronously. Each reader rebuilds a PlaceInfo from its slot only while the entry is at most
 * one hour old. Both writes and reads catch every throwable, so a failed write is silent and a
 * failed read returns null.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallano.location.toolkit.model.PlaceInfo;

import org.json.JSONObject;

public class LocationCache {
    public static void cacheLastWzlocation(String location, String locationId, Context context, String prefs) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            if(preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("cached_location", location);
                edit.putString("cached_location_id", locationId);
                // The reader checks this write-time stamp for expiry; it is taken when the entry
                // is cached, not from the location data itself.
                edit.putLong("cached_location_timestamp", System.currentTimeMillis());
                edit.apply();
            }
        } catch(Throwable e) {
        }
    }

    public static PlaceInfo getLastTrackResp(Context context, String prefs) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
            if(preferences == null){
                return null;
            }
            String cachedLocation = preferences.getString("cached_location", "");
            String cachedId = preferences.getString("cached_location_id", "");
            long timestamp = preferences.getLong("cached_location_timestamp", 0);

            // Entries older than 3,600,000 ms (one hour) give null, and a slot never written has
            // timestamp 0, so it is always stale. A timestamp in the future, as after the clock
            // moves back, gives a negative difference and is accepted.
            if(System.currentTimeMillis() - timestamp > 1000 * 60 * 60) {
                return null;
            }
            try {
                JSONObject jsonLocation = new JSONObject(cachedLocation);
                return new PlaceInfo(jsonLocation, cachedId);
            } catch(Exception e) {
                // Location text that cannot be parsed, including the empty default, still yields a
                // PlaceInfo that carries only the id.
                return new PlaceInfo(null, cachedId);
            }
        } catch(Throwable e) {
        }
        return null;
    }

    /* ---- fast cache ---- */
    private static final String PREFS_NAME = "com.tallano.location.appkey";

    public static void cacheLastFastLocation(String cachedLocation, String cachedId, Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if(preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("cached_fast_location", cachedLocation);
                edit.putString("cached_fast_location_id", cachedId);
                edit.putLong("cached_fast_location_timestamp", System.currentTimeMillis());
                edit.apply();
            }
        } catch (Throwable e) {
        }
    }

    public static PlaceInfo getLastFastWzlocation(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            if(preferences == null){
                return null;
            }
            String cachedFastLocation = preferences.getString("cached_fast_location", "");
            String cachedFastId = preferences.getString("cached_fast_location_id", "");
            long timestamp = preferences.getLong("cached_fast_location_timestamp", 0);

            // Uses the same one-hour expiry and parse fallback as getLastTrackResp, but reads from
            // the fixed PREFS_NAME file.
            if(System.currentTimeMillis() - timestamp > 1000 * 60 * 60) {
                return null;
            }
            try {
                JSONObject jsonLocation = new JSONObject(cachedFastLocation);
                return new PlaceInfo(jsonLocation, cachedFastId);
            } catch(Exception e) {
                return new PlaceInfo(null, cachedFastId);
            }
        } catch(Throwable e) {
        }
        return null;
    }
}

// Stand-in for the AMap SDK's AMapLocationClient: reports the device's last known fix (GPS, else network) on
// the main thread, named after the nearest place in the search stand-in's places.json, every interval; with no fix, a result that carries an error code, as the SDK's does.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class AMapLocationClient {
    private static PoiItem[] places;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            // Only the last known fix is read, so no new fix is located, while the SDK's client
            // locates actively on each round.
            Location fix = lastKnownLocation();
            if (fix != null) {
                PoiItem place = nearestPlace(fix);
                listener.onLocationChanged(new AMapLocation(fix, place.getTitle(), place.getCityName()));
            } else {
                listener.onLocationChanged(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION));
            }
            if (!option.onceLocation) handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        handler.removeCallbacks(locate);
        handler.post(locate);
    }

    public void stopLocation() {
        handler.removeCallbacks(locate);
    }

    public void onDestroy() {
        stopLocation();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException e) {
            return null; // no location permission: no fix
        }
    }

    /**
     * The place name and city come from the nearest entry of a fixed list, with none of the SDK's
     * address lookup.
     */
    private static PoiItem nearestPlace(Location fix) {
        if (places == null) {
            places = new Gson().fromJson(new InputStreamReader(AMapLocationClient.class.getResourceAsStream(
                    "/com/amap/api/services/places.json"), StandardCharsets.UTF_8), PoiItem[].class);
        }
        PoiItem nearest = null;
        float best = Float.MAX_VALUE;
        float[] distance = new float[1];
        for (PoiItem place : places) {
            Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), place.getLatLonPoint().getLatitude(),
                    place.getLatLonPoint().getLongitude(), distance);
            if (distance[0] < best) {
                best = distance[0];
                nearest = place;
            }
        }
        return nearest;
    }
}

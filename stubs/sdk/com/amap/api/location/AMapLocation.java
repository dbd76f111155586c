// Stand-in for the AMap SDK's AMapLocation: a device fix with the name and city of the nearest known place.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String poiName;
    private final String city;

    AMapLocation(Location fix, String poiName, String city) {
        super(fix);
        this.poiName = poiName;
        this.city = city;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getCity() {
        return city;
    }

    /** The SDK's error code, 0 for a good fix: the stand-in reports only the device's fixes, so always 0. */
    public int getErrorCode() {
        return 0;
    }
}

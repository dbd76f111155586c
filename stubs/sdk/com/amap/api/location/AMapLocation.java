// Stand-in for the AMap SDK's AMapLocation: a device fix with the name and city of the nearest known place, or the error code of a failed fix.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String poiName;
    private final String city;
    /** The SDK's code for a failed fix. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 4;
    private final int errorCode;

    AMapLocation(Location fix, String poiName, String city) {
        super(fix);
        this.poiName = poiName;
        this.city = city;
        this.errorCode = 0;
    }

    /** No fix: a result with no place that carries only the error code. */
    AMapLocation(int errorCode) {
        super("");
        this.poiName = null;
        this.city = null;
        this.errorCode = errorCode;
    }

    public String getPoiName() {
        return poiName;
    }

    public String getCity() {
        return city;
    }

    /** The SDK's error code, 0 for a good fix. */
    public int getErrorCode() {
        return errorCode;
    }
}

// Stand-in for the AMap search SDK's PoiItem: one place of places.json (read with Gson).
package com.amap.api.services.core;

public class PoiItem {
    private String name;
    private String address;
    private String province;
    private String city;
    private String district;
    private double latitude;
    private double longitude;

    public String getTitle() {
        return name;
    }

    public String getSnippet() {
        return address;
    }

    public String getProvinceName() {
        return province;
    }

    public String getCityName() {
        return city;
    }

    public String getAdName() {
        return district;
    }

    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(latitude, longitude);
    }
}

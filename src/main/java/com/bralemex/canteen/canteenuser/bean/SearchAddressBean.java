/*
 * Holds a place picked in address search: its province, city and zone, its street address, its
 * title and its coordinates. All of these are set once in the constructor and have no setters. It
 * is Serializable, so it can travel in an Intent extra. SearchAddressAdapter shows its title and
 * address on each row.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.io.Serializable;

/**
 * A place picked on the map search, passed back as an intent extra.
 */
public class SearchAddressBean implements Serializable {
    private String province;
    private String city;
    private String zone;
    private String address;
    /**
     * Doubles here, unlike the text lat and lng of AddressBean, so moving between the two needs
     * formatting or parsing.
     */
    private double latitude;
    private double longitude;
    private String title;

    public SearchAddressBean(String province, String city, String zone, String address, double latitude, double longitude, String title) {
        this.province = province;
        this.city = city;
        this.zone = zone;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getZone() {
        return zone;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }
}

/*
 * Holds one saved address in read-only fields. It is Serializable, so it can be passed whole
 * between screens, e.g. as an Intent extra.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.io.Serializable;

/**
 * A saved delivery address. is_out is 0 when the canteen of the request delivers there.
 * lat and lng are text.
 */
public class AddressBean implements Serializable {
    private int address_id;
    private int user_id;
    private int is_out;
    private String consignee;
    /**
     * Text, not a number or a flag.
     */
    private String sex;
    private String mobile;
    private String province;
    private String city;
    private String zone;
    /**
     * The street address, kept apart from house_number and from the province, city and zone parts.
     */
    private String address;
    private String house_number;
    /**
     * Text, so it must be parsed into a double before use as a coordinate, unlike the double
     * latitude of SearchAddressBean.
     */
    private String lat;
    private String lng;

    public int getAddress_id() {
        return address_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public int getIs_out() {
        return is_out;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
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

    public String getHouse_number() {
        return house_number;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }
}

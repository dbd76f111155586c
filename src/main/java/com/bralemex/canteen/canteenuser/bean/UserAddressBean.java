/*
 * Collects the values of the address form through plain getters and setters, one per form field,
 * before they are sent on. The location is split into province, city, zone, street address and
 * house number, each kept as text, next to a latitude and longitude pair.
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * The address being edited on the address form. addressId is "" for a new address.
 */
public class UserAddressBean {
    private String addressId;
    /**
     * userId has a setter but no getter, so it can be written into the bean and sent on but not
     * read back through this class.
     */
    private int userId;
    private String consignee;
    private String sex;
    private String mobile;
    /**
     * Province, city and zone are three separate text values, which a caller joins itself when it
     * needs the address on one line.
     */
    private String province;
    private String city;
    private String zone;
    private String address;
    private String house_number;
    /**
     * lat and lng are primitive doubles, so they hold 0.0 until set and a bean that was never
     * placed cannot be told apart from one placed at 0.0, 0.0.
     */
    private double lat;
    private double lng;

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHouse_number() {
        return house_number;
    }

    public void setHouse_number(String house_number) {
        this.house_number = house_number;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}

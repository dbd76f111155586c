/*
 * Holds the map reply: a numeric code and one DataBean per canteen. Each canteen has its id, name,
 * address, business flag, telephone and distance, plus its position as doubles. That position can
 * be placed on a map without parsing.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/show: the canteens shown as markers on the home map.
 */
public class MainShopBean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * radius is the distance in metres. telephone is read back with a (String) cast, so it must
     * arrive as a JSON string.
     */
    public static class DataBean {
        private int canteen_id;
        private String canteen_name;
        private String address;
        private int is_businessing;
        /**
         * Typed Object, so any JSON value fits the field; only a string or null gets through the
         * (String) cast callers make.
         */
        private Object telephone;
        private int radius;
        /**
         * Numbers here, unlike the text lat and lng of AddressBean.
         */
        private double lat;
        private double lng;

        public int getCanteen_id() {
            return canteen_id;
        }

        public String getCanteen_name() {
            return canteen_name;
        }

        public String getAddress() {
            return address;
        }

        public int getIs_businessing() {
            return is_businessing;
        }

        public Object getTelephone() {
            return telephone;
        }

        public int getRadius() {
            return radius;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}

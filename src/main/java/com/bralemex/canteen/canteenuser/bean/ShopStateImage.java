/*
 * Parses the marker image reply: after the code and message, a list with one entry per canteen,
 * each holding both of that canteen's marker images, so a caller picks the entry by id and then
 * the image by the canteen's open state.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/showLogo: per canteen, the marker images for open and closed.
 */
public class ShopStateImage {
    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * canteen_id is an int here, so it is matched against other canteen ids as a number, not
         * as text.
         */
        private int canteen_id;
        private String online_logo;
        private String offline_logo;

        public int getCanteen_id() {
            return canteen_id;
        }

        public String getOnline_logo() {
            return online_logo;
        }

        public String getOffline_logo() {
            return offline_logo;
        }
    }
}

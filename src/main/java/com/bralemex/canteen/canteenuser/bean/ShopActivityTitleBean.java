/*
 * Holds the shop-header reply: a numeric code and message, and under data the canteen's name,
 * logo, background picture and activities. Its ActiveBean has the same fields as NearShopBean's
 * but is a separate class, so a list of one cannot be passed where the other is expected.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/showActivy: the header of the shop page.
 */
public class ShopActivityTitleBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String canteen_name;
        private String logo;
        /**
         * The address of a picture, kept apart from logo so the header can show both.
         */
        private String background_img;
        /**
         * One entry per activity; id gives the type and both amounts are text.
         */
        private List<ActiveBean> active;

        public String getCanteen_name() {
            return canteen_name;
        }

        public String getLogo() {
            return logo;
        }

        public String getBackground_img() {
            return background_img;
        }

        public List<ActiveBean> getActive() {
            return active;
        }

        /**
         * id is the activity type, 1 to 4.
         */
        public static class ActiveBean {
            private int id;
            private String mfun_more;
            private String mfun_less;

            public int getId() {
                return id;
            }

            public String getMfun_more() {
                return mfun_more;
            }

            public String getMfun_less() {
                return mfun_less;
            }
        }
    }
}

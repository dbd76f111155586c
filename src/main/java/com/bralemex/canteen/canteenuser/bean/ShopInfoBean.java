/*
 * Holds the parsed shop details reply: a numeric code and message wrap one DataBean with the
 * canteen's name, counts, contact text, opening periods, weekday text and image values. Every
 * field has only a getter, so values arrive by parsing into the fields, and each snake_case field
 * name has to stay equal to its key in the reply.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/showCanteen: the shop details page.
 */
public class ShopInfoBean {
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
        /**
         * goods_num and thismonth_order_count arrive as text, not numbers, so they must be parsed
         * before any comparison or sum.
         */
        private String goods_num;
        private String thismonth_order_count;
        private String city_name;
        private String address;
        private String telephone;
        /**
         * One TimeBean per opening period, so a canteen that opens twice a day has two entries;
         * callers read the list in the order the reply gives.
         */
        private List<TimeBean> time;
        private WeekBean week;
        private String notice;
        private String real_img;
        private String logo;

        public String getCanteen_name() {
            return canteen_name;
        }

        public String getGoods_num() {
            return goods_num;
        }

        public String getThismonth_order_count() {
            return thismonth_order_count;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getAddress() {
            return address;
        }

        public String getTelephone() {
            return telephone;
        }

        public List<TimeBean> getTime() {
            return time;
        }

        public WeekBean getWeek() {
            return week;
        }

        public String getNotice() {
            return notice;
        }

        public String getReal_img() {
            return real_img;
        }

        public String getLogo() {
            return logo;
        }

        /**
         * One opening period whose start and end are kept exactly as the reply's text, with no
         * time parsing here.
         */
        public static class TimeBean {
            private String start_time;
            private String end_time;

            public String getStart_time() {
                return start_time;
            }

            public String getEnd_time() {
                return end_time;
            }
        }

        /**
         * Both texts are read with isEmpty(), so they must not be null.
         */
        public static class WeekBean {
            private String open;
            private String close;

            public String getOpen() {
                return open;
            }

            public String getClose() {
                return close;
            }
        }
    }
}

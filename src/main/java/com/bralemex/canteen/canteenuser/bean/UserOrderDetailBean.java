/*
 * Holds one order's full record as the server returns it: the canteen, order status, fees, the
 * delivery address split into parts, the goods lines and the activities that applied. Its shapes
 * differ from the settlement preview in SubmitOrderInfo (int count, a numeric activity owner, long
 * order id), so the two beans cannot be swapped without converting their values.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/selectOrderFirst. code is text.
 */
public class UserOrderDetailBean {
    /**
     * code is text, so it is checked with equals, not compared as a number.
     */
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Money is text with two decimals; first_weight is in grams.
     */
    public static class DataBean {
        private String canteen_name;
        /**
         * order_status is an int whose values are set by the server; this class gives them no
         * names.
         */
        private int order_status;
        /**
         * The base and beyond shipping fees are separate money strings, next to first_weight in
         * int grams.
         */
        private String beyond_shipping_fee;
        private int first_weight;
        private String remark;
        private String order_amount;
        private String base_shipping_fee;
        private String consignee;
        private String mobile;
        private String province_name;
        private String city_name;
        private String zone_name;
        private String address;
        private String house_number;
        /**
         * order_id is a long; stored in an int, any id above 2147483647 would overflow and wrap to
         * a wrong number.
         */
        private long order_id;
        /**
         * created_at stays as text and is never parsed into a date here.
         */
        private String created_at;
        private String pay_fee;
        private List<OrderBean> order;
        private List<Activities> actdata;

        public String getCanteen_name() {
            return canteen_name;
        }

        public int getOrder_status() {
            return order_status;
        }

        public String getBeyond_shipping_fee() {
            return beyond_shipping_fee;
        }

        public int getFirst_weight() {
            return first_weight;
        }

        public String getRemark() {
            return remark;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public String getBase_shipping_fee() {
            return base_shipping_fee;
        }

        public String getConsignee() {
            return consignee;
        }

        public String getMobile() {
            return mobile;
        }

        public String getProvince_name() {
            return province_name;
        }

        public String getCity_name() {
            return city_name;
        }

        public String getZone_name() {
            return zone_name;
        }

        public String getAddress() {
            return address;
        }

        public String getHouse_number() {
            return house_number;
        }

        public long getOrder_id() {
            return order_id;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getPay_fee() {
            return pay_fee;
        }

        public List<OrderBean> getOrder() {
            return order;
        }

        public List<Activities> getActdata() {
            return actdata;
        }

        /**
         * One ordered goods line.
         */
        public static class OrderBean {
            /**
             * Here count is an int, while in SubmitOrderInfo.OrderDetailBean it is text, so code
             * shared by the two screens must convert one of them.
             */
            private String goods_name;
            private int count;
            private String price;

            public String getGoods_name() {
                return goods_name;
            }

            public int getCount() {
                return count;
            }

            public String getPrice() {
                return price;
            }
        }

        /**
         * acty_type_id is the activity type, 1 to 4; actv_own 1 marks a platform activity.
         */
        public static class Activities {
            private int acty_type_id;
            private String acty_name;
            /**
             * The field name avtv_mfun_less must stay as spelled, since it names the reply key the
             * value is read from.
             */
            private String avtv_mfun_less;
            /**
             * Ownership is an int flag here, where SubmitOrderInfo.ActivityBean marks it with the
             * activity_name text instead.
             */
            private int actv_own;

            public int getActy_type_id() {
                return acty_type_id;
            }

            public String getActy_name() {
                return acty_name;
            }

            public String getAvtv_mfun_less() {
                return avtv_mfun_less;
            }

            public int getActv_own() {
                return actv_own;
            }
        }
    }
}

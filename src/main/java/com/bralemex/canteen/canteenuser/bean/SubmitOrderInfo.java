/*
 * Holds the priced order preview sent back for a cart: the delivery address, canteen name, totals,
 * shipping charges, goods lines and the activities that lowered the price. Apart from the two
 * setters, every value stays as parsed, so the screen shows the server's figures rather than
 * working out its own. Money stays as text; parsing it with BigDecimal keeps a value such as
 * "12.50" exact to the cent.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/settlement: the priced order preview. Money is text with two decimals,
 * weights are grams.
 */
public class SubmitOrderInfo {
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

    /**
     * address has a null consignee when the user has no usable address.
     */
    public static class DataBean {
        /**
         * The only setter on DataBean is for the address, so a caller can swap in another address
         * after parsing while every price stays as the server computed it.
         */
        private AddressBean address;
        private String canteen_name;
        /**
         * total_price and reality_pay are separate values, so the amount to pay is read from
         * reality_pay and never derived on the phone.
         */
        private String total_price;
        private String reality_pay;
        /**
         * first_weight_price and overstep_price are money text, while overstep_weight and
         * total_weight below are plain int grams.
         */
        private String first_weight_price;
        private String overstep_price;
        private int overstep_weight;
        /**
         * total_count is text although total_weight is an int, so the two cannot be handled alike
         * without parsing.
         */
        private String total_count;
        private int total_weight;
        private String post_price;
        private List<OrderDetailBean> order_detail;
        private List<ActivityBean> activity;

        public AddressBean getAddress() {
            return address;
        }

        public void setAddress(AddressBean address) {
            this.address = address;
        }

        public String getCanteen_name() {
            return canteen_name;
        }

        public String getTotal_price() {
            return total_price;
        }

        public String getReality_pay() {
            return reality_pay;
        }

        public String getFirst_weight_price() {
            return first_weight_price;
        }

        public String getOverstep_price() {
            return overstep_price;
        }

        public int getOverstep_weight() {
            return overstep_weight;
        }

        public String getTotal_count() {
            return total_count;
        }

        public int getTotal_weight() {
            return total_weight;
        }

        public String getPost_price() {
            return post_price;
        }

        public List<OrderDetailBean> getOrder_detail() {
            return order_detail;
        }

        public List<ActivityBean> getActivity() {
            return activity;
        }

        /**
         * One goods line of the preview; count and price are both text, unlike
         * UserOrderDetailBean.OrderBean, where count is an int.
         */
        public static class OrderDetailBean {
            private String goods_name;
            private String count;
            private String price;

            public String getGoods_name() {
                return goods_name;
            }

            public String getCount() {
                return count;
            }

            public String getPrice() {
                return price;
            }
        }

        /**
         * acty_type_id is the activity type, 1 to 4. activity_name is "platform_activity"
         * for an activity run by the platform.
         */
        public static class ActivityBean {
            /**
             * mfun_less is the only activity value with a setter, so the shown discount text can
             * be changed after parsing.
             */
            private String mfun_less;
            private String activity_name;
            private String acty_name;
            private int acty_type_id;

            public String getMfun_less() {
                return mfun_less;
            }

            public void setMfun_less(String mfun_less) {
                this.mfun_less = mfun_less;
            }

            public String getActivity_name() {
                return activity_name;
            }

            public String getActy_name() {
                return acty_name;
            }

            public int getActy_type_id() {
                return acty_type_id;
            }
        }
    }
}

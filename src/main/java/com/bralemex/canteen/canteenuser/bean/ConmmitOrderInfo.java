/*
 * Holds the order-commit reply: a numeric code and message, and under data the new order's id and
 * the amount left to pay, both as text.
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * Reply of /api/commitOrder. pay "0.00" means nothing is left to pay.
 */
public class ConmmitOrderInfo {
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
        private String order_id;
        /**
         * Text such as "12.50". It is compared as a string, so "0" would not match "0.00".
         */
        private String pay;

        public String getOrder_id() {
            return order_id;
        }

        public String getPay() {
            return pay;
        }
    }
}

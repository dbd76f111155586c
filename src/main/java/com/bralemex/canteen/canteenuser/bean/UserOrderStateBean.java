/*
 * Holds an order-status response: a string code and message plus a DataBean with one
 * OrderSenderBean and a list of OrderStateStatusBean entries. The sender bean holds a single
 * order's status and refund flag, along with four long timestamps for creation, payment, shipping
 * and receipt. It also holds the sender's name, phone and a time string. Each status entry pairs
 * an order id and status with its own long create_time. All types implement Serializable, so the
 * whole tree can pass through Java serialization.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.io.Serializable;
import java.util.List;

public class UserOrderStateBean implements Serializable {
    /**
     * code is a String here, while AliPayBean and ShoppingCartBean hold an int code, so
     * comparisons against it need string equality.
     */
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean implements Serializable {
        /**
         * A single sender object, not a list, despite the plural field name.
         */
        private OrderSenderBean order_senders;
        /**
         * One entry per recorded status; nothing here sorts them, so they stay in whatever order
         * the list was given.
         */
        private List<OrderStateStatusBean> order_status;

        public OrderSenderBean getOrder_senders() {
            return order_senders;
        }

        public void setOrder_senders(OrderSenderBean order_senders) {
            this.order_senders = order_senders;
        }

        public List<OrderStateStatusBean> getOrder_status() {
            return order_status;
        }

        public void setOrder_status(List<OrderStateStatusBean> order_status) {
            this.order_status = order_status;
        }

        public static class OrderSenderBean implements Serializable {
            private int apply_for_refund;
            /**
             * The four timestamps are primitive longs, so an unset one reads as 0, never null.
             */
            private long created_at;
            private long payed_at;
            private long shipping_at;
            private long received_at;
            private String canteen_senders_name;
            private String canteen_senders_phone;
            /**
             * order_status appears both here and in every OrderStateStatusBean; these are
             * independent fields and nothing here keeps them consistent.
             */
            private int order_status;
            /**
             * Unlike the long timestamps, the sender time is a string and is passed on unparsed.
             */
            private String canteen_senders_time;

            public String getCanteen_senders_time() {
                return canteen_senders_time;
            }

            public void setCanteen_senders_time(String canteen_senders_time) {
                this.canteen_senders_time = canteen_senders_time;
            }

            public String getCanteen_senders_name() {
                return canteen_senders_name;
            }

            public void setCanteen_senders_name(String canteen_senders_name) {
                this.canteen_senders_name = canteen_senders_name;
            }

            public String getCanteen_senders_phone() {
                return canteen_senders_phone;
            }

            public void setCanteen_senders_phone(String canteen_senders_phone) {
                this.canteen_senders_phone = canteen_senders_phone;
            }

            public int getOrder_status() {
                return order_status;
            }

            public void setOrder_status(int order_status) {
                this.order_status = order_status;
            }

            public int getApply_for_refund() {
                return apply_for_refund;
            }

            public void setApply_for_refund(int apply_for_refund) {
                this.apply_for_refund = apply_for_refund;
            }

            public long getCreated_at() {
                return created_at;
            }

            public void setCreated_at(long created_at) {
                this.created_at = created_at;
            }

            public long getPayed_at() {
                return payed_at;
            }

            public void setPayed_at(long payed_at) {
                this.payed_at = payed_at;
            }

            public long getShipping_at() {
                return shipping_at;
            }

            public void setShipping_at(long shipping_at) {
                this.shipping_at = shipping_at;
            }

            public long getReceived_at() {
                return received_at;
            }

            public void setReceived_at(long received_at) {
                this.received_at = received_at;
            }
        }

        /**
         * One status record: a long order id, an int status and a long create_time, all primitives
         * that default to 0.
         */
        public static class OrderStateStatusBean implements Serializable {
            private long order_id;
            private int order_status;
            private long create_time;

            public long getOrder_id() {
                return order_id;
            }

            public void setOrder_id(long order_id) {
                this.order_id = order_id;
            }

            public int getOrder_status() {
                return order_status;
            }

            public void setOrder_status(int order_status) {
                this.order_status = order_status;
            }

            public long getCreate_time() {
                return create_time;
            }

            public void setCreate_time(long create_time) {
                this.create_time = create_time;
            }
        }
    }
}

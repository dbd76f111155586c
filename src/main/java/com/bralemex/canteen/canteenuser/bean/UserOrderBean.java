/*
 * Describes a list of orders plus two daily summary strings, todaynum and todaymoney, and a code
 * and message. Each DataBean is one order: canteen name and id, amounts, counts and creation time
 * as strings, a numeric status and refund flag, a long order id, and goods ids beside GoodsImgBean
 * entries that each carry a default image string. The outer class and both nested classes
 * implement Serializable. As a result, the whole object goes through Java serialization as long as
 * the list instances it holds are serializable as well.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.io.Serializable;
import java.util.List;

public class UserOrderBean implements Serializable {
    /**
     * code and message have no getters or setters in this class, unlike todaynum, todaymoney and
     * data.
     */
    private String code;
    private String message;
    private String todaynum;
    private String todaymoney;
    private List<DataBean> data;

    public String getTodaynum() {
        return todaynum;
    }

    public void setTodaynum(String todaynum) {
        this.todaynum = todaynum;
    }

    public String getTodaymoney() {
        return todaymoney;
    }

    public void setTodaymoney(String todaymoney) {
        this.todaymoney = todaymoney;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Every nested class must stay Serializable; a non-serializable, non-transient field here
     * would make serializing the outer bean throw NotSerializableException.
     */
    public static class DataBean implements Serializable {
        private String canteen_name;
        /**
         * Amounts, counts and the creation time are plain strings, so any parsing or arithmetic is
         * left to callers.
         */
        private String order_amount;
        private String created_at;
        private int order_status;
        private String address;
        private String nums;
        /**
         * goods_id and goods_img are separate lists; nothing here keeps their lengths or order in
         * step.
         */
        private List<Integer> goods_id;
        private List<GoodsImgBean> goods_img;
        private int canteen_id;
        private String pay_fee;
        /**
         * order_id is a long, so ids beyond the int range are kept intact.
         */
        private long order_id;
        private String telephone;
        private int apply_for_refund;

        public int getApply_for_refund() {
            return apply_for_refund;
        }

        public void setApply_for_refund(int apply_for_refund) {
            this.apply_for_refund = apply_for_refund;
        }

        public String getPay_fee() {
            return pay_fee;
        }

        public void setPay_fee(String pay_fee) {
            this.pay_fee = pay_fee;
        }

        public int getCanteen_id() {
            return canteen_id;
        }

        public void setCanteen_id(int canteen_id) {
            this.canteen_id = canteen_id;
        }

        public void setOrder_id(long order_id) {
            this.order_id = order_id;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public long getOrder_id() {
            return order_id;
        }

        public String getCanteen_name() {
            return canteen_name;
        }

        public void setCanteen_name(String canteen_name) {
            this.canteen_name = canteen_name;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public void setOrder_amount(String order_amount) {
            this.order_amount = order_amount;
        }

        public String getCreated_at() {
            return created_at;
        }

        public void setCreated_at(String created_at) {
            this.created_at = created_at;
        }

        public int getOrder_status() {
            return order_status;
        }

        public void setOrder_status(int order_status) {
            this.order_status = order_status;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getNums() {
            return nums;
        }

        public void setNums(String nums) {
            this.nums = nums;
        }

        public List<Integer> getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(List<Integer> goods_id) {
            this.goods_id = goods_id;
        }

        public List<GoodsImgBean> getGoods_img() {
            return goods_img;
        }

        public void setGoods_img(List<GoodsImgBean> goods_img) {
            this.goods_img = goods_img;
        }

        /**
         * Prints id, name, amount, time, status, address, count and both goods lists; canteen_id,
         * pay_fee, telephone and apply_for_refund are left out, and null fields print as "null".
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "order_id=" + order_id +
                    ", canteen_name='" + canteen_name + '\'' +
                    ", order_amount='" + order_amount + '\'' +
                    ", created_at='" + created_at + '\'' +
                    ", order_status=" + order_status +
                    ", address='" + address + '\'' +
                    ", nums='" + nums + '\'' +
                    ", goods_id=" + goods_id +
                    ", goods_img=" + goods_img +
                    '}';
        }

        /**
         * Wraps one default_img string, so each goods image arrives as an object in the goods_img
         * list.
         */
        public static class GoodsImgBean implements Serializable {
            private String default_img;

            public String getDefault_img() {
                return default_img;
            }

            public void setDefault_img(String default_img) {
                this.default_img = default_img;
            }
        }
    }
}

/*
 * Carries the order the user is placing: canteen, user, remarks, address and the checked cart
 * lines, all set in the constructor. Only remarks and address_id can be changed afterwards, and
 * everything is Serializable so the same object can travel between screens and then be sent to
 * both the settlement and the commit requests.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The order sent as cart_info to /api/settlement and /api/commitOrder. Passed between
 * screens as an intent extra.
 */
public class UserOrderInfoBean implements Serializable {
    private int canteen_id;
    private int user_id;
    private String remarks;
    private int address_id;
    private List<CartBean> cart;

    /**
     * The list passed in is stored as is, not copied, so later changes to that list also change
     * this order's cart.
     */
    public UserOrderInfoBean(int canteen_id, int user_id, String remarks, int address_id, List<CartBean> cart) {
        this.canteen_id = canteen_id;
        this.user_id = user_id;
        this.remarks = remarks;
        this.address_id = address_id;
        this.cart = cart;
    }

    public int getCanteen_id() {
        return canteen_id;
    }

    public int getUser_id() {
        return user_id;
    }

    /**
     * Remarks and address are the only values that can change after construction, so the user can
     * edit them between settlement and commit.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
    }

    /**
     * A checked cart line; the server takes the count from its cart.
     */
    public static class CartBean implements Serializable {
        /**
         * goods_id is the only value per line; no count is stored on the phone.
         */
        private int goods_id;

        public void setGoods_id(int goods_id) {
            this.goods_id = goods_id;
        }
    }
}

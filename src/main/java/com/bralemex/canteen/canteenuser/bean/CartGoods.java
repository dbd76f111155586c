/*
 * A write-only pair of goods id and count change, Serializable so a list of them can be sent as
 * cart_info.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.io.Serializable;

/**
 * One cart change sent in cart_info: count is the delta for goods_id.
 */
public class CartGoods implements Serializable {
    private int goods_id;
    private int count;

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    /**
     * A change, not a total: adding two gives 2 and taking one off gives -1.
     */
    public void setCount(int count) {
        this.count = count;
    }
}

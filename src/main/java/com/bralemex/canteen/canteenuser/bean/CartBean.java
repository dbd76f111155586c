/*
 * Carries a canteen id, a user id and a list of CartGoods; being Serializable, it serializes whole
 * only when CartGoods and the list instance it holds are serializable too.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.io.Serializable;
import java.util.List;

public class CartBean implements Serializable{
    private int canteen_id;
    private int user_id;
    private List<CartGoods> cart;

    public int getCanteen_id() {
        return canteen_id;
    }

    public void setCanteen_id(int canteen_id) {
        this.canteen_id = canteen_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public List<CartGoods> getCart() {
        return cart;
    }

    public void setCart(List<CartGoods> cart) {
        this.cart = cart;
    }

}

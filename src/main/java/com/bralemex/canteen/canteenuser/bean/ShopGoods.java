/*
 * Holds one goods item both as read from the goods reply and as kept in the cart, mixing reply
 * fields with local state. goods_id, goods_name, count, changeCount and check have setters, so the
 * cart can change them in place. price, default_img, weight and sku_count are read-only.
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * One goods item of the shop list and of the cart. count is the number in the cart and
 * changeCount the change not yet sent to the server. Only checked lines count toward price
 * and checkout. weight is in grams.
 */
public class ShopGoods {
    private int goods_id;
    private String goods_name;
    /**
     * A double here, unlike the text prices of the nearby and search replies, so it can be
     * multiplied by count without parsing.
     */
    private double price;
    private String default_img;
    private int count;
    /**
     * A pending change, not a total; it is the value a CartGoods carries as its count.
     */
    private int changeCount;
    private int sku_count;
    private int weight;
    /**
     * Defaults to false, so a new line is left out of price and checkout until it is checked.
     */
    private boolean check;

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public double getPrice() {
        return price;
    }

    public String getDefault_img() {
        return default_img;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getChangeCount() {
        return changeCount;
    }

    public void setChangeCount(int changeCount) {
        this.changeCount = changeCount;
    }

    public int getSku_count() {
        return sku_count;
    }

    public int getWeight() {
        return weight;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}

/*
 * Wraps a cart response: a code, a message and a DataBean whose list of ShopGoods drives every
 * derived figure. The count, weight and price getters recompute from the cart on each call rather
 * than returning stored values. Most of them sum only items whose isCheck is true; getTotal counts
 * every item. getCateTitle joins the checked count and the weight into one label.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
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

    /**
     * The list and carriage start non-null, so an empty cart yields 0 and "0.00"; setCart must not
     * get null, since each summing getter iterates it.
     */
    public static class DataBean {
        private int total = 0;//购物车有多少个商品
        private int goodsTotal = 0;//购物车总共多少件
        private double weight = 0;
        private double price = 0.0;
        private CarriageBean carriage = new CarriageBean();
        private List<ShopGoods> cart = new ArrayList<>();
        private String total_price;

        /**
         * Sums getCount over all items, checked or not, into goodsTotal; the total field set by
         * setTotal is not read here. Counts 2 and 3 give 5.
         */
        public int getTotal() {
            this.goodsTotal = 0;
            for (int i = 0; i < cart.size(); i++) {
                ShopGoods shopGoods = cart.get(i);
                this.goodsTotal += shopGoods.getCount();
            }
            return goodsTotal;
        }

        /**
         * Sums count times weight over checked items, then divides by 1000 for the KG figure in
         * getCateTitle: two checked items, count 2 and weight 250 each, give 1000, then "1.00".
         */
        public String getWeight() {
            weight = 0;
            for (int i = 0; i < cart.size(); i++) {
                ShopGoods shopGoods = cart.get(i);
                if (shopGoods.isCheck())
                    weight += shopGoods.getCount() * shopGoods.getWeight();
            }
            // The pattern keeps at least one integer digit and exactly two decimals, so 0.5
            // formats as "0.50".
            DecimalFormat df = new DecimalFormat("######0.00");
            return df.format(weight/1000);
        }

        /**
         * The value set here is overwritten by the next getWeight call; setPrice behaves the same
         * way.
         */
        public void setWeight(double weight) {
            this.weight = weight;
        }

        /**
         * Only checked items count: 3 checked at price 4.5 plus any unchecked items give 13.5,
         * formatted "13.50".
         */
        public String getPrice() {
            price = 0.00;
            for (int i = 0; i < cart.size(); i++) {
                ShopGoods shopGoods = cart.get(i);
                if (shopGoods.isCheck())
                    price += shopGoods.getCount() * shopGoods.getPrice();
            }
            DecimalFormat df = new DecimalFormat("######0.00");
            return df.format(price);
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getTotal_price() {
            return total_price;
        }

        public void setTotal_price(String total_price) {
            this.total_price = total_price;
        }

        public CarriageBean getCarriage() {
            return carriage;
        }

        public void setCarriage(CarriageBean carriage) {
            this.carriage = carriage;
        }

        public List<ShopGoods> getCart() {
            return cart;
        }

        public void setCart(List<ShopGoods> cart) {
            this.cart = cart;
        }

        public String getCateTitle() {
            return "(已选 " + getCheckTotal() + " 件,共 " + getWeight() + " KG)";
        }

        /**
         * Same loop as getTotal but skips unchecked items; both reset and overwrite the shared
         * goodsTotal.
         */
        public int getCheckTotal() {
            this.goodsTotal = 0;
            for (int i = 0; i < cart.size(); i++) {
                ShopGoods shopGoods = cart.get(i);
                if(shopGoods.isCheck())
                    this.goodsTotal += shopGoods.getCount();
            }
            return goodsTotal;
        }

        /**
         * Both amounts default to the string "0" rather than null.
         */
        public static class CarriageBean {
            private String start_price="0";
            private String first_weight_price="0";


            public String getStart_price() {
                return start_price;
            }

            public void setStart_price(String start_price) {
                this.start_price = start_price;
            }

            public String getFirst_weight_price() {
                return first_weight_price;
            }

            public void setFirst_weight_price(String first_weight_price) {
                this.first_weight_price = first_weight_price;
            }
        }

    }
}

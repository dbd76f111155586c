/*
 * Holds the goods reply as an ordered list of categories, each with its name and the ShopGoods
 * items listed under it.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/showGoods: goods grouped by category.
 */
public class ShopGoodsBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String category_name;
        private List<ShopGoods> goods;

        public String getCategory_name() {
            return category_name;
        }

        public List<ShopGoods> getGoods() {
            return goods;
        }
    }
}

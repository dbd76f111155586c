/*
 * Holds only the address of the page describing one goods item, found under data.
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * Reply of /api/getOneGoods: the page that describes one goods item.
 */
public class GoodsDetailbean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}

/*
 * Holds the shop and goods search reply: a text code, a message and one DataBean per matching
 * canteen. A canteen has nearly the same fields as a NearShopBean canteen. Here, though, goods_num
 * is an int, and ActiveBean adds acty_name and has setters for it and for id. The nested types are
 * separate classes from NearShopBean's, so one list cannot stand in for the other.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/searchShop and /api/searchGoods. code is text.
 */
public class SearchResultBean {
    /**
     * Text, so it is compared as a string, e.g. "200", unlike the int code of NearShopBean.
     */
    private String code;
    private String message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * radius is the distance in metres.
     */
    public static class DataBean {
        private int canteen_id;
        private int is_businessing;
        private String logo;
        private String canteen_name;
        /**
         * An int here, while NearShopBean sends the same figure as text.
         */
        private int goods_num;
        private String start_price;
        private String first_weight_price;
        /**
         * Whole metres, e.g. 1500 for one and a half kilometres.
         */
        private int radius;
        private List<ActiveBean> active;
        private List<GoodsBean> goods;

        public int getCanteen_id() {
            return canteen_id;
        }

        public int getIs_businessing() {
            return is_businessing;
        }

        public String getLogo() {
            return logo;
        }

        public String getCanteen_name() {
            return canteen_name;
        }

        public int getGoods_num() {
            return goods_num;
        }

        public String getStart_price() {
            return start_price;
        }

        public String getFirst_weight_price() {
            return first_weight_price;
        }

        public int getRadius() {
            return radius;
        }

        public List<ActiveBean> getActive() {
            return active;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        /**
         * id is the activity type, 1 to 4.
         */
        public static class ActiveBean {
            private int id;
            /**
             * Only this ActiveBean carries a name; the nearby and shop-header versions do not.
             */
            private String acty_name;
            private String mfun_more;
            private String mfun_less;

            public int getId() {
                return id;
            }

            /**
             * id and acty_name are the only fields with setters, so a caller can relabel an
             * activity after the reply is read.
             */
            public void setId(int id) {
                this.id = id;
            }

            public String getActy_name() {
                return acty_name;
            }

            public void setActy_name(String acty_name) {
                this.acty_name = acty_name;
            }

            public String getMfun_more() {
                return mfun_more;
            }

            public String getMfun_less() {
                return mfun_less;
            }
        }

        /**
         * price is text here, unlike ShopGoods.
         */
        public static class GoodsBean {
            /**
             * Read-only like the rest of the reply, with only getters.
             */
            private String default_img;
            private String goods_name;
            private String price;
            private int cate_id;
            /**
             * Read together with cate_id to open the shop at this item's category, as in
             * NearShopBean.
             */
            private int category_id;

            public String getDefault_img() {
                return default_img;
            }

            public String getGoods_name() {
                return goods_name;
            }

            public String getPrice() {
                return price;
            }

            public int getCate_id() {
                return cate_id;
            }

            public int getCategory_id() {
                return category_id;
            }
        }
    }
}

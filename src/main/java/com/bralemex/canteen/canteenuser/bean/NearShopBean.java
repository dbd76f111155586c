/*
 * Holds the nearby-canteens reply: a numeric code, a message and one DataBean per canteen. Each
 * canteen carries its summary figures as text, its activities as ActiveBean entries and a few
 * recommended GoodsBean items. GalleryAdapter takes a canteen's goods list as is and shows each
 * item's name, price and default_img.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/showNearby: the canteen list tab.
 */
public class NearShopBean {
    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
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
        private String canteen_name;
        private int is_businessing;
        private int radius;
        /**
         * Text here, while SearchResultBean carries goods_num as an int, so code shared between
         * the two needs a conversion.
         */
        private String goods_num;
        /**
         * Text, so it must be parsed before any comparison with a cart total.
         */
        private String start_price;
        private String first_weight_price;
        private String logo;
        /**
         * One entry per activity the canteen runs; the list may differ in length from canteen to
         * canteen.
         */
        private List<ActiveBean> active;
        /**
         * The list handed to GalleryAdapter, which shows its size as the number of strip items.
         */
        private List<GoodsBean> goods;

        public int getCanteen_id() {
            return canteen_id;
        }

        public String getCanteen_name() {
            return canteen_name;
        }

        public int getIs_businessing() {
            return is_businessing;
        }

        public int getRadius() {
            return radius;
        }

        public String getGoods_num() {
            return goods_num;
        }

        public String getStart_price() {
            return start_price;
        }

        public String getFirst_weight_price() {
            return first_weight_price;
        }

        public String getLogo() {
            return logo;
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
             * Both amounts are text, kept as the reply sends them.
             */
            private String mfun_more;
            private String mfun_less;

            public int getId() {
                return id;
            }

            public String getMfun_more() {
                return mfun_more;
            }

            public String getMfun_less() {
                return mfun_less;
            }
        }

        /**
         * A recommended goods item; cate_id and category_id open the shop at its category.
         */
        public static class GoodsBean {
            private String goods_name;
            /**
             * Text shown after the ¥ sign in GalleryAdapter, e.g. "8.50" appears as ¥8.50.
             */
            private String price;
            /**
             * Loaded by Glide in GalleryAdapter, which shows shop_goods_icon until the picture
             * arrives.
             */
            private String default_img;
            private int cate_id;
            /**
             * Read together with cate_id to open the shop at this item's category.
             */
            private int category_id;

            public String getGoods_name() {
                return goods_name;
            }

            public String getPrice() {
                return price;
            }

            public String getDefault_img() {
                return default_img;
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

/*
 * Holds the category reply: a numeric code, a message and the first-level categories, each with
 * its id, name and son list. ShopExpandableListViewAdapter takes these categories as groups and
 * their son lists as children, one list per group. The two lists must therefore keep the same
 * order.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/showCate: the two-level category tree of a shop. code 309 means no goods.
 */
public class ShopCateInfo {
    private int code;
    private String message;
    private List<CategoryFirst> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<CategoryFirst> getData() {
        return data;
    }

    /**
     * son is null for a category without sub-categories.
     */
    public static class CategoryFirst {
        /**
         * The category's id, separate from its position; the adapter highlights by position, so a
         * caller needs this id to tell which category was picked.
         */
        private int category_id;
        private String category_name;
        private List<CategorySon> son;

        public int getCategory_id() {
            return category_id;
        }

        public String getCategory_name() {
            return category_name;
        }

        public List<CategorySon> getSon() {
            return son;
        }

        public static class CategorySon {
            private int category_id;
            private String category_name;

            public int getCategory_id() {
                return category_id;
            }

            public String getCategory_name() {
                return category_name;
            }
        }
    }
}

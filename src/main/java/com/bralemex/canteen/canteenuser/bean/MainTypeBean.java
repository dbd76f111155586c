/*
 * Holds the home tab reply: a numeric code, a message and the tabs in the order they are listed.
 * Unlike the other reply types, TabBean has a constructor, so tabs can also be built in code with
 * the same three values.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/indexlabel: the tabs across the top of the home screen.
 */
public class MainTypeBean {
    private int code;
    private String message;
    private List<TabBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<TabBean> getData() {
        return data;
    }

    /**
     * label_status 1 marks the tab selected at start. label_ulr (sic) is the page a web tab loads.
     */
    public static class TabBean {
        private String label_name;
        private String label_ulr;
        private int label_status;

        /**
         * Builds a tab without any reply, e.g. new TabBean(name, url, 1) for the tab selected at
         * start.
         */
        public TabBean(String label_name, String label_ulr, int label_status) {
            this.label_name = label_name;
            this.label_ulr = label_ulr;
            this.label_status = label_status;
        }

        public String getLabel_name() {
            return label_name;
        }

        public String getLabel_ulr() {
            return label_ulr;
        }

        public int getLabel_status() {
            return label_status;
        }
    }
}

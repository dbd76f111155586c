/*
 * Holds the upload reply: a numeric code and, under data, the url where the uploaded picture is
 * served.
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * Reply of /api/upload: where the uploaded picture is served.
 */
public class PictureBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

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

/*
 * Holds the key reply: a numeric code and, under data, the signing key as text.
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * Reply of /api/key, carrying the signing key.
 */
public class KeyBean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String sign_key;

        public String getSign_key() {
            return sign_key;
        }
    }
}

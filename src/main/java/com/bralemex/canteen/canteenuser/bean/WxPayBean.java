/*
 * Holds the reply that carries a WeChat pay request's arguments: partner id, prepay id, package
 * value, nonce string, timestamp and sign, all as text. Callers read them through getters and hand
 * them on without changing them.
 */
package com.bralemex.canteen.canteenuser.bean;

import com.bralemex.canteen.canteenuser.network.ParamNames;

/**
 * Reply of /wechat: the arguments of a WeChat pay request.
 */
public class WxPayBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * "package" is a Java keyword, so that key is read into packageValue.
     */
    public static class DataBean {
        private String partnerid;
        private String prepayid;
        /**
         * The annotation, not the field name, ties this field to the "package" key, so the field
         * may be renamed but the annotation must stay.
         */
        @ParamNames("package")
        private String packageValue;
        private String noncestr;
        private String timestamp;
        private String sign;

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackageValue() {
            return packageValue;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}

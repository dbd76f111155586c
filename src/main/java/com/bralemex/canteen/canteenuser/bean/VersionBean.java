/*
 * Holds the version check reply, with a text code and an optional DataBean that carries the
 * download link, the release text and a must-update flag.
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * Reply of /getSystemVersion. code is text; data is null or has no down_link when there is no update.
 */
public class VersionBean {
    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * app_content is only shown through toString().
     */
    public static class DataBean {
        private String down_link;
        /**
         * app_content is typed Object, so its runtime type depends on how the reply was parsed,
         * and callers use nothing but toString on it.
         */
        private Object app_content;
        /**
         * is_must is an int flag; this class does not decide what to do with it.
         */
        private int is_must;

        public String getDown_link() {
            return down_link;
        }

        public Object getApp_content() {
            return app_content;
        }

        public int getIs_must() {
            return is_must;
        }
    }
}

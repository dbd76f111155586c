/*
 * Holds the login check reply, whose code is text and whose profile values are all text, including
 * the user id. Only getters exist, so the bean is read once after parsing and its values are
 * copied on.
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * Reply of /api/checkLogin. The error text comes in msg, not message.
 */
public class UserBean {
    /**
     * code is a String, so it is compared with equals, not with ==, and not as a number.
     */
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Profile values, all kept as text because they go straight into the user store.
     */
    public static class DataBean {
        private String telephone;
        private String is_login;
        private String email;
        private String nick_name;
        private String user_name;
        private String birthday;
        private String sex;
        private String photo;
        /**
         * user_id is text here, while UserAddressBean.setUserId and the UserOrderInfoBean
         * constructor take an int, so it has to be parsed with Integer.parseInt before it reaches
         * them.
         */
        private String user_id;

        public String getTelephone() {
            return telephone;
        }

        public String getIs_login() {
            return is_login;
        }

        public String getEmail() {
            return email;
        }

        public String getNick_name() {
            return nick_name;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getSex() {
            return sex;
        }

        public String getPhoto() {
            return photo;
        }

        public String getUser_id() {
            return user_id;
        }
    }
}

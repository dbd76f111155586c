/*
 * Carries a reply's status and message. Callers compare code as text, e.g. "200", not as a number.
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * Generic reply of the account and order-status calls. code is text ("200", "201", "404").
 */
public class BaseBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

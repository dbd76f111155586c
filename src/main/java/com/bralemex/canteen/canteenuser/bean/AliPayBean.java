/*
 * Holds a response's code, message and data string; only getters are declared, so nothing here
 * sets the fields.
 */
package com.bralemex.canteen.canteenuser.bean;

public class AliPayBean {
    private String data;
    private String message;
    private int code;

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }
}

/*
 * Holds only the reply's state text; success is the string "0".
 */
package com.bralemex.canteen.canteenuser.bean;

/**
 * Reply of /api/sendMessage. Success is reported through state "0", not a code.
 */
public class CodeBean {
    private String state;

    public String getState() {
        return state;
    }
}

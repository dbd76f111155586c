/*
 * Holds the hot-words reply: a text code and the words as a plain list of strings.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.util.List;

/**
 * Reply of /api/cityHot: hot search words. code is text.
 */
public class HotCityBean {
    private String code;
    private List<String> data;

    public String getCode() {
        return code;
    }

    public List<String> getData() {
        return data;
    }
}

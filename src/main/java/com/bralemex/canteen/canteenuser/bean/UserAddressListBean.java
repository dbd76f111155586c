/*
 * Holds the address list reply, a code and message around a list of AddressBean entries, and is
 * Serializable so the whole reply can go into an intent.
 */
package com.bralemex.canteen.canteenuser.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of /api/addressList. Passed between screens as an intent extra.
 */
public class UserAddressListBean implements Serializable {
    private int code;
    private String message;
    /**
     * Serializing this bean also serializes each AddressBean in the list, so AddressBean has to be
     * Serializable too or writing the extra fails.
     */
    private List<AddressBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<AddressBean> getData() {
        return data;
    }
}

/*
 * Pairs a canteen id with two Bitmaps, one for an on state and one for an off state, held by
 * reference behind plain getters and setters.
 */
package com.bralemex.canteen.canteenuser.bean;

import android.graphics.Bitmap;

public class MainStateImage {
    private int cantentId;
    private Bitmap stateOn;
    private Bitmap stateOff;

    public int getCantentId() {
        return cantentId;
    }

    public void setCantentId(int cantentId) {
        this.cantentId = cantentId;
    }

    public Bitmap getStateOn() {
        return stateOn;
    }

    public void setStateOn(Bitmap stateOn) {
        this.stateOn = stateOn;
    }

    public Bitmap getStateOff() {
        return stateOff;
    }

    public void setStateOff(Bitmap stateOff) {
        this.stateOff = stateOff;
    }
}

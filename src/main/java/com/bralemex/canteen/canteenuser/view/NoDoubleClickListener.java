/*
 * Forwards a click to onNoDoubleClick only when the first click ever arrives, or when at least
 * MIN_CLICK_DELAY_TIME ms of uptime have passed since the last forwarded click; dropped clicks
 * leave the timer where it was.
 */
package com.bralemex.canteen.canteenuser.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a click coming within MIN_CLICK_DELAY_TIME of the last accepted one,
 * so a quick double tap acts only once.
 */
public abstract class NoDoubleClickListener implements View.OnClickListener {

    /**
     * Milliseconds, compared against SystemClock.uptimeMillis; a click exactly this long after the
     * last accepted one is accepted, because the check is >=.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    // 0 means no click accepted yet, so the first click always goes through.
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = SystemClock.uptimeMillis();
        // Example: a click accepted at 5000 makes a click at 5600 be dropped, and lastClickTime
        // stays 5000, so a click at 6000 goes through.
        if (lastClickTime == 0 || currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}

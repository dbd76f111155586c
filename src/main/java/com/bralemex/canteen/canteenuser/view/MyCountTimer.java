/*
 * Runs the 60 s wait before a verification code can be sent again, ticking once per second. Each
 * tick disables both buttons and shows the seconds left, and onFinish restores them.
 */
package com.bralemex.canteen.canteenuser.view;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The 60 s wait before a verification code can be sent again. While it runs both buttons are
 * disabled and the resend button shows the seconds left in the inactive colour; at the end both
 * are enabled again and the resend button reads "重新发送" in the active colour.
 */
public class MyCountTimer extends CountDownTimer {

    private static final long MILLIS_IN_FUTURE = 60 * 1000L;
    private static final long COUNT_DOWN_INTERVAL = 1000L;

    // The button that asks for the first code.
    private TextView firstButton;
    // The button that asks for the code again; it carries the countdown.
    private TextView resendButton;
    private int activeColor;
    private int inactiveColor;

    public MyCountTimer(TextView firstButton, TextView resendButton, int activeColor, int inactiveColor) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        this.firstButton = firstButton;
        this.resendButton = resendButton;
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The buttons are disabled on each tick, not at start(), and cancel() does not call
        // onFinish, so a cancelled timer leaves both buttons disabled.
        firstButton.setEnabled(false);
        resendButton.setEnabled(false);
        resendButton.setTextColor(inactiveColor);
        // Rounded up, so the first tick reads "60s" and the last "1s".
        resendButton.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        firstButton.setEnabled(true);
        resendButton.setEnabled(true);
        resendButton.setTextColor(activeColor);
        resendButton.setText("重新发送");
    }
}

/*
 * Counts a button down: each tick disables it and shows the whole seconds left, and the finish
 * restores the text captured at construction and enables it again.
 */
package com.valnonor.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Disables the button and shows the seconds left on it, then restores its text.
 */
public class ButtonCountDownTimer extends CountDownTimer {

    public final Context context;
    public final Button button;
    public final CharSequence text;

    public ButtonCountDownTimer(Context context, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.button = button;
        this.text = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setEnabled(false);
        // Adding 999 rounds up, so 59001 ms left shows 60s and 59000 ms shows 59s.
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        button.setText(text);
        button.setEnabled(true);
    }
}

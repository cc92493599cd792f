/*
 * A TextView holding a CountDownTimer, which startTimerWithDate starts and stopTimer cancels and
 * clears.
 */
package com.zalmetor;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

public final class CountdownTimerTextView extends TextView {

    public CountDownTimer timer;

    public CountdownTimerTextView(Context context) {
        super(context);
    }

    public long startTimerWithDate(long difftime) {

        // difftime is in seconds: 90 becomes 90000 ms, with one tick per second.
        timer = new CountDownTimer(difftime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();

        return 0L;
    }

    void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes a repeated stop call do nothing.
            timer = null;
        }
    }
}

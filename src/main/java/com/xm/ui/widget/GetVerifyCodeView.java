/*
 * A button that runs a 60-second countdown, asking the listener for the label text every second
 * and staying disabled while it runs. start creates the timer when needed and starts it; when the
 * count ends, stop drops the timer before the listener's onFinish runs.
 */
package com.xm.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

public class GetVerifyCodeView extends Button {

    public interface OnGetCodeCountDownListener {

        /**
         * Receives the whole seconds left and returns the text to show.
         */
        String onTick(long second);

        void onFinish();
    }


    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Without a listener the timer still ticks, but the text and enabled state are left
            // alone.
            if (countDownListener != null) {
                // Integer division truncates: 59,500 ms left gives 59.
                String text = countDownListener.onTick(millisUntilFinished / 1000);
                setText(text);
                // This class never re-enables the button; that is left to the listener's onFinish.
                setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            stop();
            if (countDownListener != null) {
                countDownListener.onFinish();
            }
        }
    }


    private CodeCountDownTimer countDownTimer;
    private OnGetCodeCountDownListener countDownListener;

    public GetVerifyCodeView(Context context) {
        super(context);
    }

    public GetVerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GetVerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGetCodeCountDownListener(OnGetCodeCountDownListener countDownListener) {
        this.countDownListener = countDownListener;
    }

    /**
     * 启动倒计时
     */
    public void start() {
        if (countDownTimer == null) {
            // Counts 60 s in 1 s ticks.
            countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        }
        // Calling start while running restarts the same timer from 60 s.
        countDownTimer.start();
    }

    public void stop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Cleared so the next start builds a new timer.
            countDownTimer = null;
        }
    }
}

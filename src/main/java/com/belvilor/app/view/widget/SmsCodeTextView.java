/*
 * A send-code button that disables itself when a code is requested and hands the request to a
 * listener. Once the listener calls startCountdown, the button shows a per-second countdown driven
 * by a main-thread Handler. On failure the listener is expected to re-enable the view; the view
 * re-enables itself only when the countdown reaches zero. The label shown before the countdown is
 * saved and restored at the end, and release stops the ticks and cancels the request through the
 * listener.
 */
package com.belvilor.app.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belvilor.app.R;

/**
 * 获取短信验证码按钮：请求时禁用，服务器受理后倒计时，计时结束恢复可点
 */
public class SmsCodeTextView extends TextView {

    public interface OnSmsCodeRequestListener {

        /** 向服务器请求验证码；受理后调用startCountdown，失败时重新启用按钮 */
        void onRequestSmsCode(SmsCodeTextView view, String phoneNumber);

        /** 界面销毁，取消进行中的请求 */
        void onCancel();
    }

    /** 倒计时秒数 */
    static final int COUNTDOWN_SECONDS = 60;

    private OnSmsCodeRequestListener listener;

    /** 倒计时前的文字，计时结束时恢复 */
    private CharSequence normalText;

    private int remaining;

    /**
     * Bound to the main looper, so every tick updates the view on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each run decrements remaining and reposts itself one second later. With 60 seconds the label
     * shows 60 at start, then 59 down to 1 on later ticks. The tick that reaches 0 stops the
     * countdown instead of showing 0.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            remaining--;
            if (remaining <= 0) {
                stopCountdown();
            } else {
                showRemaining();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public SmsCodeTextView(Context context) {
        this(context, null);
    }

    public SmsCodeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSmsCodeRequestListener(OnSmsCodeRequestListener listener) {
        this.listener = listener;
    }

    /**
     * 禁用按钮并请求验证码
     */
    public void requestCode(String phoneNumber) {
        setEnabled(false);
        if (listener != null) {
            listener.onRequestSmsCode(this, phoneNumber);
        }
    }

    /**
     * 开始倒计时，期间按钮不可点
     */
    public void startCountdown() {
        // Removing any pending tick first keeps a repeated call from running two tick chains at
        // once, which would count down twice as fast.
        handler.removeCallbacks(tick);
        // Only the first start saves the label, so restarting mid-countdown keeps the original
        // text rather than saving the countdown string.
        if (normalText == null) {
            normalText = getText();
        }
        remaining = COUNTDOWN_SECONDS;
        setEnabled(false);
        showRemaining();
        handler.postDelayed(tick, 1000);
    }

    /**
     * 停止倒计时并取消进行中的请求
     */
    public void release() {
        // Only stops further ticks; the text stays on the countdown and the view stays disabled.
        handler.removeCallbacks(tick);
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void stopCountdown() {
        handler.removeCallbacks(tick);
        if (normalText != null) {
            setText(normalText);
            normalText = null;
        }
        setEnabled(true);
    }

    private void showRemaining() {
        setText(getContext().getString(R.string.widgets_sms_countdown, remaining));
    }
}

/*
 * Drives SmsCodeTextView with a recording listener and checks the states of the SMS code button.
 * Requesting a code disables the button and passes the phone number to the listener. The countdown
 * shows the seconds left, counting down from 60, and when it ends the button is enabled again with
 * its original text. Releasing the view stops the countdown and calls the listener's onCancel.
 * Time moves only when advance idles the main looper forward, so the countdown steps are exact.
 */
package com.belvilor.app.view.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** 获取验证码按钮：请求时禁用，受理后60秒倒计时，结束恢复；界面销毁时取消请求 */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeTextViewTest {

    private SmsCodeTextView view;
    /**
     * The phone number the view passed to the listener, or null if no request was made.
     */
    private String requested;
    /**
     * Counts onCancel calls; JUnit makes a new test instance per test, so it starts at 0 each
     * time.
     */
    private int cancels;

    @Before
    public void setUp() {
        view = new SmsCodeTextView(RuntimeEnvironment.getApplication());
        // This text is what the view should restore once the countdown finishes.
        view.setText("获取验证码");
        view.setOnSmsCodeRequestListener(new SmsCodeTextView.OnSmsCodeRequestListener() {
            @Override
            public void onRequestSmsCode(SmsCodeTextView v, String phoneNumber) {
                requested = phoneNumber;
            }

            @Override
            public void onCancel() {
                cancels++;
            }
        });
    }

    private void advance(int seconds) {
        // Runs main-looper tasks due within the given virtual time, so each second of countdown
        // steps without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void requestDisablesTheButtonAndAsksForTheCode() {
        view.requestCode("13800000000");
        assertEquals("13800000000", requested);
        // The button is disabled as soon as the request is made, before any countdown starts.
        assertFalse(view.isEnabled());
    }

    @Test
    public void countdownRunsSixtySecondsThenRestoresTheButton() {
        view.requestCode("13800000000");
        // The countdown is started separately, standing in for the request being accepted.
        view.startCountdown();
        assertEquals("60秒后重新获取", view.getText().toString());
        advance(1);
        assertEquals("59秒后重新获取", view.getText().toString());
        // 59 seconds after the start, the text reads 1 and the button is still disabled.
        advance(58);
        assertEquals("1秒后重新获取", view.getText().toString());
        assertFalse(view.isEnabled());
        advance(1);
        // One more second reaches zero: the button is enabled again and the text set in setUp is
        // back.
        assertTrue(view.isEnabled());
        assertEquals("获取验证码", view.getText().toString());
    }

    @Test
    public void releaseStopsTheCountdownAndCancelsTheRequest() {
        // The countdown is started without a request, and release must still report exactly one
        // cancel.
        view.startCountdown();
        view.release();
        advance(5);
        // Five seconds later the text still reads 60, so no countdown step ran after release.
        assertEquals("60秒后重新获取", view.getText().toString());
        assertEquals(1, cancels);
    }
}

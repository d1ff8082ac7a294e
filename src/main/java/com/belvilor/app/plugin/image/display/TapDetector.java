/*
 * Turns raw touches on a view into single clicks, holding each tap for CLICK_DELAY ms.
 * handleTouchEvent records where a press starts and, on a release within 10 pixels, marks a click
 * pending and posts itself to the main handler. run then calls performClick unless state has
 * become STATE_DOUBLE. reset detaches the view and removes the posted run.
 */
package com.belvilor.app.plugin.image.display;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.util.Logger;

/**
 * 触摸操作检测
 **/
public class TapDetector implements Runnable {

    private static final int CLICK_DELAY = 250;

    private static final int DOUBLE_CLICK_INTERVAL = 500;

    private static final int STATE_SINGLE = 1;
    private static final int STATE_DOUBLE = 2;

    private int state = STATE_SINGLE;

    private float downX, downY;

    private boolean pressed = false;

    private boolean clickPending = false;

    private Handler handler;

    /**
     * Time of the last tap counted as single; taps counted as double leave it unchanged.
     */
    private long lastClickTime;

    private View view;

    public TapDetector(View view) {
        this.view = view;
        handler = TaskExecutor.getInstance().getMainHandler();
    }

    void reset() {
        view = null;
        pressed = false;
        clickPending = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        Logger.callerInfo();
        if (state == STATE_DOUBLE) {
            clickPending = false;
        } else {
            if (clickPending) {
                if (view != null) {
                    Logger.debug(new String[] {"performClick"});
                    view.performClick();
                }

                clickPending = false;
            }
        }
    }

    void handleTouchEvent(MotionEvent event) {
        Logger.callerInfo();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger clears pressed, so the coming release is never treated as a
                // click.
                pressed = false;
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                // While a click is pending, the earlier start point and pressed are kept as they
                // were.
                if (!clickPending) {
                    downX = event.getX();
                    downY = event.getY();

                    pressed = true;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (pressed) {
                    float xMoved = Math.abs(downX - event.getX());
                    float yMoved = Math.abs(downY - event.getY());
                    // Zeroed after use, so a release with no freshly recorded press measures its
                    // distance from 0,0.
                    downX = downY = 0;

                    boolean click = (xMoved < 10) && (yMoved < 10);
                    clickPending = click;
                    if (!click) {
                        break;
                    }

                    // Example: taps at 0 ms and 400 ms. The first sets lastClickTime to 0 and
                    // stays single, so its run at 250 ms clicks. The second falls within 500 ms,
                    // becomes double, and its run clicks nothing.
                    if (System.currentTimeMillis() - lastClickTime > DOUBLE_CLICK_INTERVAL) {
                        lastClickTime = System.currentTimeMillis();
                        state = STATE_SINGLE;
                    } else {
                        state = STATE_DOUBLE;
                    }

                    // deal with double-click
                    Logger.debug(new String[] {"flag: " + state});
                    // The click is decided in run, 250 ms later, from state and clickPending at
                    // that moment.
                    handler.postDelayed(this, CLICK_DELAY);
                }
                break;
            }

            default:
                break;
        }
    }
}

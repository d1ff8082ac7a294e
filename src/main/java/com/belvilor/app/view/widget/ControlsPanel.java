/*
 * Shows and hides up to four views together. When auto-hide is on, a main-thread Handler hides
 * them after HIDE_DELAY, which is 5 s. Every change of shown state runs resetHideDelay, which
 * cancels any pending hide and posts a new one only while the panel is shown with auto-hide on.
 * showTemporarily forces a timed hide whatever that setting is, and release cancels the timer and
 * drops the views.
 */
package com.belvilor.app.view.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * 播放、浏览界面的浮动区域（上下左右四块）：点击切换显示，自动隐藏时显示几秒后收起
 */
public class ControlsPanel {

    /** 自动隐藏的延时 */
    static final long HIDE_DELAY = 5000L;

    /**
     * Bound to the main looper, so hideTask changes visibility on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setShown(false);
        }
    };

    /**
     * Ordered top, bottom, left, right; null slots are skipped.
     */
    private View[] views = new View[0];

    private boolean autoHide;

    private boolean shown = true;

    public ControlsPanel() {
        this(true);
    }

    public ControlsPanel(boolean autoHide) {
        this.autoHide = autoHide;
    }

    /**
     * 设置浮动区域，不需要的位置传null；面板按显示状态开始，自动隐藏时开始计时
     */
    public void setViews(View top, View bottom, View left, View right) {
        views = new View[]{top, bottom, left, right};
        setShown(true);
    }

    public void toggle() {
        setShown(!shown);
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
        resetHideDelay();
    }

    /**
     * 正在显示时重新开始隐藏计时
     */
    public void resetHideDelay() {
        handler.removeCallbacks(hideTask);
        if (shown && autoHide) {
            handler.postDelayed(hideTask, HIDE_DELAY);
        }
    }

    /**
     * 显示面板，并在延时后隐藏（不论是否设置了自动隐藏）
     */
    public void showTemporarily() {
        setShown(true);
        // When auto-hide is on, setShown has already posted a hide. Removing it first leaves
        // exactly one pending hide in either case.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, HIDE_DELAY);
    }

    public void release() {
        handler.removeCallbacks(hideTask);
        // shown is left as it is; later toggles only flip the flag.
        views = new View[0];
    }

    private void setShown(boolean shown) {
        this.shown = shown;
        for (View view : views) {
            if (view != null) {
                view.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }
        resetHideDelay();
    }
}

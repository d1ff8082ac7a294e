/*
 * Records when back was last pressed. A second press within EXIT_INTERVAL finishes the activity;
 * otherwise a tip toast is shown.
 */
package com.belvilor.app.view.widget;

import android.app.Activity;
import android.os.SystemClock;

import com.belvilor.app.R;
import com.belvilor.app.utils.ui.ToastUtils;

/**
 * 返回键两次退出：第一次提示，间隔内再按一次关闭页面
 */
public class ExitHelper {

    /** 两次按键的最大间隔 */
    static final long EXIT_INTERVAL = 2000L;

    /**
     * 0 means no first press is pending.
     */
    private long lastPressed;

    public void confirmExit(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // For example, presses at 10000 and 11500 ms finish the activity. A press at 12500 ms,
        // 2500 ms after the first, shows the tip again and restarts the window.
        if (lastPressed > 0 && now - lastPressed <= EXIT_INTERVAL) {
            lastPressed = 0;
            activity.finish();
        } else {
            lastPressed = now;
            ToastUtils.show(activity, R.string.widgets_exit_tip);
        }
    }
}

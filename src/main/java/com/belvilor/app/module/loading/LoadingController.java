/*
 * Shows or hides the loading dialog on whichever activity is on top of the stack at the time of
 * the call.
 */
package com.belvilor.app.module.loading;

import com.belvilor.app.R;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.base.BaseActivity;

/**
 * 全局加载提示：显示在当前最上层的页面上
 */
public class LoadingController {

    private static final LoadingController INSTANCE = new LoadingController();

    public static LoadingController getInstance() {
        return INSTANCE;
    }

    public void setVisible(boolean visible) {
        BaseActivity top = ActivityStack.getInstance().getTop();
        // With no activity on the stack the call does nothing.
        if (top == null) {
            return;
        }
        if (visible) {
            top.showLoadingDialogRes(R.string.common_loading);
        } else {
            // Hiding acts on the current top activity, so a dialog shown on an activity that is no
            // longer on top is not dismissed here.
            top.dismissLoadingDialog();
        }
    }
}

/*
 * Fragment base that forwards loading-dialog, soft-keyboard and dialog-closing requests to its
 * BaseActivity. Each helper does nothing when the fragment is detached or its activity is not a
 * BaseActivity.
 */
package com.belvilor.app.core.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * 页面宿主：能启动页面、显示等待框的Fragment，持有者、对话框、路由以它为宿主。
 */
public abstract class ActivityHost extends Fragment {

    /**
     * 宿主Activity；不在BaseActivity中时返回null
     */
    public BaseActivity getBaseActivity() {
        Activity activity = getActivity();
        // getActivity() is null when the fragment is not attached, and instanceof on null is
        // false, so the detached case also yields null.
        return activity instanceof BaseActivity ? (BaseActivity) activity : null;
    }

    public void showLoadingDialogRes(int message) {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.showLoadingDialogRes(message);
        }
    }

    public void hideLoading() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
    }

    public void hideSoftInput() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.hideSoftInput();
        }
    }

    /**
     * 关闭宿主上显示的对话框，例如选择了菜单项之后
     */
    public void dismiss() {
        BaseActivity activity = getBaseActivity();
        if (activity != null) {
            activity.dismissDialogs();
        }
    }
}

/*
 * Forwards title bar operations to the owning BaseActivity. Every method first checks for a null
 * activity: getters then return 0 or null, and setters do nothing.
 */
package com.belvilor.app.core.base;

import android.view.View;
import android.widget.TextView;

/**
 * 页面标题栏：操作宿主Activity的标题区域。宿主不是BaseActivity时各操作无效。
 */
public class UiTitle {

    /**
     * May be null, which turns every method into a no-op.
     */
    private final BaseActivity activity;

    public UiTitle(BaseActivity activity) {
        this.activity = activity;
    }

    public int getTitleHeight() {
        // Returns 0 when there is no activity.
        return activity == null ? 0 : activity.getTitleHeight();
    }

    public TextView getTitleText() {
        return activity == null ? null : activity.getTitleText();
    }

    public void setTitle(int titleRes) {
        if (activity != null) {
            activity.setTitleRes(titleRes);
        }
    }

    public void setTitle(CharSequence title) {
        if (activity != null) {
            activity.setTitle2(title);
        }
    }

    /**
     * 在标题栏右侧加按钮：图标资源为图标按钮，字符串资源为文字按钮
     */
    public void setRightButton(int resId, View.OnClickListener listener) {
        if (activity != null) {
            // The activity decides from the resource whether the button shows an icon or text.
            activity.addOperButton(resId, listener);
        }
    }

    /**
     * 随滚动进度(0~1)改变标题栏透明度
     */
    public void setScrollProgress(float progress, boolean titleTextAlso) {
        if (activity != null) {
            // Progress is clamped to 0..1 first, so 1.4 becomes 1 and -0.2 becomes 0.
            activity.setTitleAlpha(Math.max(0f, Math.min(1f, progress)), titleTextAlso);
        }
    }
}

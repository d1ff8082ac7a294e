/*
 * Base fragment whose content view comes from the subclass's createView code rather than a layout
 * resource; getContentRoot returns that root when it is a ViewGroup.
 */
package com.belvilor.ryb.kindergarten.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.app.core.base.BaseFragment;

/**
 * 内容视图由代码生成(createView)而不是布局资源的页面。
 */
public abstract class KtPlaceHolderFragment extends BaseFragment {

    public abstract View createView();

    /** 页面的根视图，视图创建前为null */
    public ViewGroup getContentRoot() {
        View root = getView();
        // Null both before the view exists and when createView returned a view that is not a
        // ViewGroup.
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return createView();
    }
}

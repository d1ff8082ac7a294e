/*
 * On each click, builds a new ActionPopup and shows it anchored to the clicked view. It first adds
 * every extra action from addAction, then each non-null section listener from setActions. Each
 * section gets the matching title from getSectionTitles, is wrapped by sectionListener, and is
 * added with order 100 + i.
 */
package com.belvilor.app.view.popwindow;

import android.view.View;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.ui.popup.ActionPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击后弹出操作菜单：三个固定栏目（标题由子类给出，监听为空的栏目不显示）加上额外操作
 */
public abstract class PopWindowBuilder implements View.OnClickListener {

    /** 固定栏目排在额外操作之后 */
    private static final int SECTION_ORDER = 100;

    /**
     * Indexes 0 to 2 line up with the array returned by getSectionTitles.
     */
    private final View.OnClickListener[] sections = new View.OnClickListener[3];

    private final List<Extra> extraActions = new ArrayList<Extra>();

    private static class Extra {
        final int order;
        final int titleRes;
        final View.OnClickListener listener;

        Extra(int order, int titleRes, View.OnClickListener listener) {
            this.order = order;
            this.titleRes = titleRes;
            this.listener = listener;
        }
    }

    /**
     * This is set only by setActions, even when all three listeners passed to it are null.
     */
    private boolean initialized;

    /**
     * 三个固定栏目的标题资源
     */
    protected abstract int[] getSectionTitles();

    /**
     * 栏目被点击时实际执行的监听，子类可以加上确认等步骤
     */
    protected View.OnClickListener sectionListener(int index, View.OnClickListener listener) {
        return listener;
    }

    public void setActions(View.OnClickListener first, View.OnClickListener second, View.OnClickListener third) {
        sections[0] = first;
        sections[1] = second;
        sections[2] = third;
        initialized = true;
    }

    /**
     * 已调用过setActions
     */
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Each call appends, so the same order or title can appear more than once.
     */
    public void addAction(int order, int titleRes, View.OnClickListener listener) {
        extraActions.add(new Extra(order, titleRes, listener));
    }

    @Override
    public void onClick(View v) {
        // 标题栏按钮用应用的 Context 创建，由它找不到页面：菜单弹在最上面的页面上
        ActionPopup popup = new ActionPopup(ActivityStack.getInstance().getTop());
        for (Extra extra : extraActions) {
            popup.addAction(extra.order, extra.titleRes, extra.listener);
        }
        int[] titles = getSectionTitles();
        // Titles are read only for non-null sections, so the title array must reach every index
        // that has a listener.
        for (int i = 0; i < sections.length; i++) {
            if (sections[i] != null) {
                popup.addAction(SECTION_ORDER + i, titles[i], sectionListener(i, sections[i]));
            }
        }
        popup.show(v);
    }
}

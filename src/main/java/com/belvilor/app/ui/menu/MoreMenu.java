/*
 * A PopWindowBuilder whose sections are the manage, more and other titles.
 */
package com.belvilor.app.ui.menu;

import com.belvilor.app.R;
import com.belvilor.app.view.popwindow.PopWindowBuilder;

/**
 * 列表页标题栏的菜单：管理、更多、其他
 */
public class MoreMenu extends PopWindowBuilder {

    @Override
    protected int[] getSectionTitles() {
        return new int[]{R.string.widgets_manage, R.string.widgets_more, R.string.widgets_other};
    }
}

/*
 * A PopWindowBuilder whose three sections are edit, delete and share. Only the delete section's
 * listener is wrapped in a DialogButton with the delete tip message.
 */
package com.belvilor.app.ui.menu;

import android.view.View;

import com.belvilor.app.R;
import com.belvilor.app.activity.DialogButton;
import com.belvilor.app.view.popwindow.PopWindowBuilder;

/**
 * 详情页标题栏的“更多”菜单：编辑、删除（先确认）、分享
 */
public class MoreClickListener extends PopWindowBuilder {

    @Override
    protected int[] getSectionTitles() {
        return new int[]{R.string.common_btn_edit, R.string.common_btn_delete, R.string.widgets_share};
    }

    @Override
    protected View.OnClickListener sectionListener(int index, View.OnClickListener listener) {
        // Index 1 is tied to the position of common_btn_delete in getSectionTitles; reordering the
        // titles needs this index changed too.
        return index == 1 ? new DialogButton(R.string.common_btn_delete_tip, listener) : listener;
    }
}

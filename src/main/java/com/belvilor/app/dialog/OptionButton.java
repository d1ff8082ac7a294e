/*
 * A DialogButton that runs the parent class's click handling and then dismisses the OptionDialog
 * it was built with.
 */
package com.belvilor.app.dialog;

import android.view.View;

import com.belvilor.app.activity.DialogButton;

/**
 * 点击后关闭所属选择对话框的按钮
 */
public class OptionButton extends DialogButton {

    private OptionDialog dialog;

    public OptionButton(OptionDialog dialog, int textResource, View.OnClickListener onClickListener) {
        super(textResource, onClickListener);
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        dialog.dismiss();
    }
}

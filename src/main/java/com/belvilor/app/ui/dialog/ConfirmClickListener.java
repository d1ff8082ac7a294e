/*
 * A DialogButton that first dismisses the dialog that holds it and then runs DialogButton's own
 * click handling with the given message and confirm listener.
 */
package com.belvilor.app.ui.dialog;

import android.app.Dialog;
import android.view.View;

import com.belvilor.app.activity.DialogButton;

/**
 * 选项对话框里的危险操作：先关闭所在对话框，确认后再执行
 */
public class ConfirmClickListener extends DialogButton {

    private final Dialog owner;

    public ConfirmClickListener(Dialog owner, int messageRes, View.OnClickListener onConfirmed) {
        super(messageRes, onConfirmed);
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A null owner skips the dismiss, and the confirm flow still runs.
        if (owner != null) {
            owner.dismiss();
        }
        super.onClick(v);
    }
}

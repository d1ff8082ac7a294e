/*
 * A click listener that asks the top activity for a confirmation dialog and passes the original
 * click on to the wrapped listener only when the user confirms. onClick remembers the clicked view
 * so onConfirm can hand it on; cancelling does nothing. The dialog's icon and message come from a
 * resource id or a plain string, chosen through the constructors.
 */
package com.belvilor.app.activity;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.dialog.ConfirmListener;

import lib.common.base.util.StringUtils;

/**
 * 弹出对话框的按钮
 */
public class DialogButton implements OnClickListener, ConfirmListener {

    private int iconId;

    private int textId;

    private String text;

    private OnClickListener listener;

    /**
     * The view from the last onClick, replayed to the listener on confirm; null before the first
     * click.
     */
    private View view;

    public DialogButton(int iconId, String text, OnClickListener listener) {
        this(iconId, 0, text, listener);
    }

    public DialogButton(int iconId, int textId, OnClickListener listener) {
        this(iconId, textId, null, listener);
    }

    public DialogButton(String text, OnClickListener listener) {
        this(0, 0, text, listener);
    }

    public DialogButton(int textId, OnClickListener listener) {
        this(0, textId, null, listener);
    }

    public DialogButton(OnClickListener listener) {
        // With no text given, a fixed default string resource is used as the message.
        this(0, R.string.common_btn_delete_tip, null, listener);
    }

    private DialogButton(int iconId, int textId, String text, OnClickListener listener) {
        this.iconId = iconId;
        this.textId = textId;
        this.text = text;
        this.listener = listener;
    }

    @Override
    public void onConfirm(Dialog dialog) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    @Override
    public void onCancel(Dialog dialog) {
    }

    @Override
    public void onClick(View v) {
        BaseActivity activity = ActivityStack.getInstance().getTop();
        // No dialog is shown when the stack is empty or the top activity refuses dialogs.
        if (activity == null || !activity.isDialogAllowed()) {
            return;
        }

        view = v;

        // An iconId of 0 means no icon; a positive textId wins over text; with neither, no dialog
        // appears, and a negative iconId shows nothing. Example: DialogButton("Remove?", l) has
        // iconId 0 and textId 0, so the string form is used.
        if (iconId == 0) {
            if (textId > 0) {
                // The cast passes this as a ConfirmListener, since it is also an OnClickListener.
                activity.createAlertDialog(textId, (ConfirmListener) this);
            } else if (!StringUtils.isEmpty(text)) {
                activity.createAlertDialog(text, (ConfirmListener) this);
            }
        } else if (iconId > 0) {
            if (textId > 0) {
                activity.createAlertDialog(iconId, textId, (ConfirmListener) this);
            } else if (!StringUtils.isEmpty(text)) {
                activity.createAlertDialog(iconId, text, this);
            }
        }
    }
}

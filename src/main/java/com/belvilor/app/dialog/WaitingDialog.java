/*
 * A ConfirmDialog built with a null listener whose initButtons override installs the waiting
 * layout and then calls adjustWidth.
 */
package com.belvilor.app.dialog;

import android.content.Context;

import com.belvilor.app.R;

/**
 * WaitingDialog
 * <p/>
 */
public class WaitingDialog extends ConfirmDialog {

    public WaitingDialog(Context context) {
        super(context, null);
    }

    @Override
    protected void initButtons() {
        setContentView(R.layout.dialog_waiting);
        adjustWidth();
    }
}

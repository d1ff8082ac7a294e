/*
 * Shows a full-screen help dialog that can't be closed by touching outside it; its confirm button
 * dismisses it and stores true under HELP_SHOWN_KEY in AppPreferences.
 */
package com.belvilor.ryb.kindergarten.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.ryb.kindergarten.R;

/**
 * 智能罗盘使用帮助弹窗
 */

class CompassHelpDialog extends Dialog {

    static final String HELP_SHOWN_KEY = "gd_u_compass";

    CompassHelpDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        setContentView(R.layout.dialog_compass_help);
        setCanceledOnTouchOutside(false);

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AppPreferences.getInstance().putBoolean(HELP_SHOWN_KEY, true);
            }
        });
    }

}

/*
 * An AlertDialog base whose window, once created, is pinned to the bottom edge at full width and
 * content height, using the popupWindowAnim animation style; subclasses keep this by calling
 * super.onCreate before setting their own content.
 */
package com.belvilor.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belvilor.app.R;

/**
 * 
 * define the layout and animation of the bottom dialog
 */
public class BottomDialog extends AlertDialog
{
    public BottomDialog(Context context)
    {
        super(context, R.style.Dialog_Custom_Bottom);
    }

    private void applyBottomWindow(Window window)
    {
        if (null != window)
        {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.popupWindowAnim);

            WindowManager.LayoutParams wl = window.getAttributes();

            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // getWindow may return null, in which case no settings are applied; the edited
            // attributes take effect only once they are written back with setAttributes.
            window.setAttributes(wl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        applyBottomWindow(getWindow());
    }
}

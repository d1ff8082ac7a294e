/*
 * A centred confirm/cancel dialog whose content is built in onCreate from either the notify or the
 * confirm layout and sized to 80% of the screen width. A confirm or cancel click first dismisses
 * the dialog and then reports to the ConfirmListener, if there is one. The setters look their
 * views up by id among the views set up in onCreate, and they do nothing when a view is not found.
 */
package com.belvilor.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.utils.ui.UiUtils;

/**
 * 确认对话框
 *
 */
public class ConfirmDialog extends AlertDialog
{
    /**
     * Fraction of the screen width given to the content layout; on a 1080px wide screen the width
     * becomes (int)(1080 * 0.8) = 864.
     */
    public static final float WIDTH_RATIO = 0.8f;

    private ConfirmListener listener;

    // 采用与通知一致的布局
    private boolean useNotifyLayout = false;

    public ConfirmDialog(Context context, ConfirmListener listener)
    {
        super(context, R.style.Dialog_Custom);

        this.listener = listener;
    }

    public ConfirmDialog(Context context, boolean useNotifyLayout, ConfirmListener listener)
    {
        super(context, R.style.Dialog_Custom);

        this.listener = listener;
        this.useNotifyLayout = useNotifyLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        initButtons();
    }

    public void setTitleText(int res)
    {
        TextView tv = (TextView) findViewById(R.id.title);

        if (tv != null)
        {
            tv.setText(res);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overrides AlertDialog.setMessage so the text goes to this layout's message view instead of
     * the built-in alert message.
     */
    @Override
    public void setMessage(CharSequence text)
    {
        TextView tv = (TextView) findViewById(R.id.message);

        if (tv != null)
        {
            tv.setText(text);
        }
    }

    public void setMessageIcon(int icon)
    {
        TextView tv = (TextView) findViewById(R.id.message);

        if (tv != null)
        {
            // The icon goes in the bottom slot, below the message text; passing 0 there clears it.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, icon);
        }
    }

    public void setConfirmText(int id)
    {
        TextView tv = (TextView) findViewById(R.id.confirm);

        if (tv != null)
        {
            tv.setText(id);
        }
    }

    public void setCancelText(int id)
    {
        TextView tv = (TextView) findViewById(R.id.cancel);

        if (tv != null)
        {
            tv.setText(id);
        }
    }

    /**
     * Runs from onCreate. The confirm view is used without a null check, so both layouts must
     * contain it; the cancel view is optional and gets a listener only if present.
     */
    protected void initButtons()
    {
        setContentView(useNotifyLayout ? R.layout.dialog_notify : R.layout.dialog_confirm);

        adjustWidth();

        View confirm = findViewById(R.id.confirm);
        View cancel = findViewById(R.id.cancel);

        confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();

                if (listener != null)
                {
                    listener.onConfirm(ConfirmDialog.this);
                }
            }
        });

        if (cancel != null)
        {
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();

                    if (listener != null)
                    {
                        listener.onCancel(ConfirmDialog.this);
                    }
                }
            });
        }
    }

    /**
     * The window is centred, and only the content view's width is changed, so its height stays as
     * the layout defines it; if the layout has no dialog_content_layout view, the width is left as
     * is.
     */
    protected void adjustWidth()
    {
        Window window = getWindow();
        if (null != window)
        {
            window.setGravity(Gravity.CENTER);

            View contentLayout = findViewById(R.id.dialog_content_layout);
            if (null != contentLayout)
            {
                ViewGroup.LayoutParams lp = contentLayout.getLayoutParams();
                lp.width = (int) (UiUtils.getScreenWidth() * WIDTH_RATIO);

                contentLayout.setLayoutParams(lp);
            }
        }
    }
}

/*
 * Shows a centered dialog at 80% of the screen width, with a title and a vertical list of text
 * options added at run time. setupLayout installs the layout in onCreate. setTitle and addOption
 * find their views by id, so they only have effect after the dialog has been created and otherwise
 * do nothing. Each option is a full-width TextView carrying the caller's click listener, and
 * tapping it does not close the dialog unless that listener does.
 */
package com.belvilor.app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.utils.ui.UiUtils;

/**
 * 选择对话框
 */
public class OptionDialog extends AlertDialog {

    public OptionDialog(Context context) {
        super(context, R.style.Dialog_Custom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupLayout();
    }

    @Override
    public void setTitle(int titleId) {
        TextView title = (TextView) findViewById(R.id.dialog_title);
        if (title != null) {
            title.setText(titleId);
        }
    }

    public void addOption(int optionRes, View.OnClickListener onClickListener) {
        // Resolves the string resource and delegates, so both overloads build identical rows.
        addOption(getContext().getString(optionRes), onClickListener);
    }

    public void addOption(String text, View.OnClickListener onClickListener) {
        LinearLayout optionLayout = (LinearLayout) findViewById(R.id.option_layout);
        if (optionLayout != null) {
            TextView option = new TextView(getContext());
            // Used below as left padding only; top, right and bottom stay 0.
            int padding = getContext().getResources().getDimensionPixelSize(R.dimen.view_option_padding);

            LinearLayout.LayoutParams optionParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            option.setMinHeight(getContext().getResources().getDimensionPixelSize(R.dimen.view_option_height));
            option.setText(text);
            option.setLayoutParams(optionParam);
            option.setPadding(padding, 0, 0, 0);
            option.setOnClickListener(onClickListener);
            option.setGravity(Gravity.CENTER_VERTICAL);
            option.setTextAppearance(getContext(), R.style.TextPrimary);
            option.setBackgroundResource(R.drawable.sel_bg_common_btn);
            // Rows are appended, so options appear in the order addOption is called.
            optionLayout.addView(option);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView) findViewById(R.id.dialog_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void setupLayout() {
        setContentView(R.layout.dialog_option);

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        View contentLayout = findViewById(R.id.dialog_content_layout);
        ViewGroup.LayoutParams contentParam = contentLayout.getLayoutParams();
        // Same 0.8 ratio as InputDialog, e.g. a 720 px screen gives 576 px of content.
        contentParam.width = (int) (UiUtils.getScreenWidth() * 0.8f);
        contentLayout.setLayoutParams(contentParam);
    }
}

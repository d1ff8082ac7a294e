/*
 * Shows a centered dialog with a title, one text field and confirm and cancel buttons, sized from
 * the screen width. setupViews inflates the layout during onCreate. The text, title, hint and line
 * setters look their views up by id on every call, so calls made before the dialog is created find
 * no view and do nothing. Either button dismisses the dialog and then reports to the
 * ConfirmListener given at construction, passing the dialog so the caller can read getInputText.
 */
package com.belvilor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.utils.ui.UiUtils;

/**
 * 对话框
 * <p/>
 */
public class InputDialog extends Dialog {

    /**
     * Share of the screen width given to the content; a 1080 px wide screen yields 864 px.
     */
    public static final float WIDTH_RATIO = 0.8f;

    private ConfirmListener listener;

    public InputDialog(Context context, ConfirmListener listener) {
        super(context, R.style.InputDialog);
        this.listener = listener;
    }

    public void setInputText(CharSequence text) {
        if (text == null) {
            text = "";
        }
        EditText inputView = (EditText) findViewById(R.id.input);
        if (inputView != null) {
            inputView.setText(text);
            // Puts the cursor after the last character, e.g. position 3 for "abc"; null was turned
            // into "" first, so this is 0 rather than a crash.
            inputView.setSelection(text.length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    public void setInputHint(CharSequence hint) {
        EditText inputView = (EditText) findViewById(R.id.input);
        if (inputView != null) {
            inputView.setHint(hint);
        }
    }

    private void setupViews() {
        setContentView(R.layout.dialog_input);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
        }

        View contentLayout = findViewById(R.id.dialog_content_layout);
        ViewGroup.LayoutParams contentParam = contentLayout.getLayoutParams();
        // Replaces the layout's own width; the cast drops any fractional pixel.
        contentParam.width = (int) (UiUtils.getScreenWidth() * WIDTH_RATIO);
        contentLayout.setLayoutParams(contentParam);

        Button confirmBtn = (Button) findViewById(R.id.confirm);
        Button cancelBtn = (Button) findViewById(R.id.cancel);

        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, but the listener still receives it and can query
                // its text.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(InputDialog.this);
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel(InputDialog.this);
                }
            }
        });
    }

    public CharSequence getInputText() {
        EditText inputView = (EditText) findViewById(R.id.input);
        if (inputView != null) {
            // Returns the field's live Editable rather than a copy; call toString() to keep a
            // snapshot.
            return inputView.getText();
        }
        // Reached only before the layout exists.
        return "";
    }

    public void setInputLines(int lines) {
        // Zero or negative counts leave the field unchanged.
        if (lines <= 0) {
            return;
        }
        EditText inputView = (EditText) findViewById(R.id.input);
        if (inputView != null) {
            // A count of 1 switches to single-line mode; e.g. 3 allows wrapping up to three lines.
            if (lines == 1) {
                inputView.setSingleLine(true);
            }
            else {
                inputView.setSingleLine(false);
                inputView.setMaxLines(lines);
            }
        }
    }
}

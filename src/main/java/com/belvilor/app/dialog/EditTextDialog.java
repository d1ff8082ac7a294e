/*
 * A full-screen text input dialog that hands its text to a TextInputListener on every dismissal,
 * whether through OK, a tap on the root view, a touch outside or back. Text and hint set before
 * onCreate are stored and applied once the EditText is found; when set afterwards they go straight
 * to the view.
 */
package com.belvilor.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belvilor.app.R;
import com.belvilor.app.utils.ui.UiUtils;

/**
 * 全屏文本输入框
 *
 */
public class EditTextDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener
{
    private EditText editText;

    private TextInputListener callback;

    private CharSequence text;

    private int hintRes;

    /**
     * @param callback
     *            提交接口
     */
    public EditTextDialog(Context context, TextInputListener callback)
    {
        super(context, R.style.Dialog_Fullscreen_Input);

        // The content is set in the constructor, so onCreate can find the views by id.
        setContentView(R.layout.dialog_edit_text);
        setCanceledOnTouchOutside(true);

        this.callback = callback;
    }

    public void setText(CharSequence text)
    {
        this.text = text;

        // 编辑框已创建后刷新
        if (editText != null)
        {
            editText.setText(text);
        }
    }

    public void setHintRes(int res)
    {
        this.hintRes = res;
        
        if (editText != null)
        {
            editText.setHint(res);
        }
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        UiUtils.setFullScreen(getWindow(), true);

        setOnDismissListener(this);

        editText = (EditText) findViewById(R.id.edit_text);
        if (text != null)
        {
            editText.setText(text);
            // Places the cursor at the end of the preset text.
            editText.setSelection(text.length());
        }
        
        // 0 is the unset default, so no hint is applied until setHintRes has been given a positive
        // id.
        if (hintRes > 0)
        {
            editText.setHint(hintRes);
        }

        View okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);

        // A tap on the root dismisses, and therefore submits, just like OK.
        findViewById(R.id.dialog_root).setOnClickListener(this);
    }

    @Override
    public void onDismiss(DialogInterface arg0)
    {
        // editText is still null if the dialog is dismissed before onCreate has run; nothing is
        // reported then.
        if (callback != null && editText != null)
        {
            callback.onTextSubmitted(editText.getText().toString());
        }
    }

    /**
     * 文本输入接口
     *
     */
    public interface TextInputListener
    {
        /**
         * 内容提交
         */
        void onTextSubmitted(CharSequence text);
    }
}

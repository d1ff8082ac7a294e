/*
 * Horizontal bar with an input field and a send button, built on demand by setup. Both the button
 * and the keyboard's send action pass the raw text to SendListener.onSend, and losing focus
 * reports onCancel. reset clears focus while the focus listener is detached, so finishing a send
 * does not also count as a cancel.
 */
package com.belvilor.aclive.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.aclive.R;

/**
 * 评论输入条：输入框 + 发送按钮。发送（按钮或输入法的发送键）交给 SendListener.onSend；
 * 输入框没发送就失去焦点时 onCancel。
 */
public class TextSendView extends LinearLayout {

    public interface SendListener {
        void onSend(TextSendView sendView, String text);

        void onCancel(TextSendView sendView);
    }

    /**
     * This stays null until setup. reset does nothing before then, and send can only be reached
     * afterwards because only setup wires up its triggers.
     */
    private EditText inputView;
    private SendListener listener;

    public TextSendView(Context context) {
        this(context, null);
    }

    public TextSendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /** 建好输入框与发送按钮（只建一次） */
    public void setup() {
        // Repeated calls return early, so the views and listeners are added only once.
        if (null != inputView) {
            return;
        }
        inputView = new EditText(getContext());
        inputView.setId(R.id.et_input);
        inputView.setHint(R.string.comment_publish_hint);
        inputView.setSingleLine(true);
        inputView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Zero width with weight 1 lets the input take all the space the button does not need.
        addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button sendBtn = new Button(getContext());
        sendBtn.setId(R.id.btn_send);
        sendBtn.setText(R.string.common_text_send);
        addView(sendBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so that their default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        inputView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only a loss of focus triggers onCancel, and nothing is reported while no
                // listener is set.
                if (!hasFocus && null != listener) {
                    listener.onCancel(TextSendView.this);
                }
            }
        });
    }

    public void setSendListener(SendListener listener) {
        this.listener = listener;
    }

    private void send() {
        if (null != listener) {
            // The text is passed untrimmed and may be empty. Checking it is left to the listener.
            listener.onSend(this, inputView.getText().toString());
        }
    }

    /**
     * 发送完成后复位：clear 时清空输入，输入框放下焦点
     */
    public void reset(boolean clear) {
        if (null == inputView) {
            return;
        }
        if (clear) {
            inputView.setText("");
        }
        // The listener is detached around clearFocus so that this programmatic blur does not fire
        // onCancel. It is then restored for later blurs by the user.
        OnFocusChangeListener focusListener = inputView.getOnFocusChangeListener();
        inputView.setOnFocusChangeListener(null);
        inputView.clearFocus();
        inputView.setOnFocusChangeListener(focusListener);
    }
}

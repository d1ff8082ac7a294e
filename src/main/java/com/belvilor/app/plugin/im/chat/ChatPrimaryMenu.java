/*
 * Chat input bar that switches between a typed-text mode and a press-to-speak voice mode and
 * forwards user actions to the ChatPrimaryMenuListener held by the base class. Views are looked up
 * once in the constructor. After that, the visibility of the text field, the mode buttons and the
 * send and more buttons is the only state; the text watcher, showKeyboardMode, showVoiceMode and
 * onClick keep it consistent. Switching to voice first asks the top activity for permissions, and
 * the mode changes only in the grant callback. Emoji insertion and deletion arrive from outside
 * through appendText and backspace.
 */
package com.belvilor.app.plugin.im.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.app.R;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.common.permission.PermissionCallback;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.util.Logger;

/**
 * 会话输入框基本视图
 */
public class ChatPrimaryMenu extends ChatPrimaryMenuBase implements View.OnClickListener
{
    private EditText messageInput;

    private View voiceModeButton;

    private View keyboardModeButton;

    private Button moreButton;

    private ImageView emojiButton;

    private View pressToSpeakButton;

    private RelativeLayout inputLayout;

    private View sendButton;

    /**
     * Voice mode is entered only after the permissions are granted; on denial or never-ask-again
     * nothing changes and the bar stays in keyboard mode.
     */
    private PermissionCallback voicePermissionCallback = new PermissionCallback()
    {

        @Override
        public void onGranted()
        {
            showVoiceMode();

            if (null != menuListener)
            {
                // The listener is told only after the views have switched, so it runs against the
                // new layout.
                menuListener.onInputModeChanged();
            }
        }

        @Override
        public void onDenied()
        {
        }

        @Override
        public void onNeverAskAgain()
        {
        }

    };

    public ChatPrimaryMenu(Context context)
    {
        this(context, null);
    }

    public ChatPrimaryMenu(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ChatPrimaryMenu(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Every other method dereferences the fields set in initViews, so the views must be found
        // here before anything else runs.
        initViews(context);
    }

    private void initViews(Context context)
    {
        // Inflates with this layout as the parent, so the findViewById calls below search the
        // inflated children.
        LayoutInflater.from(context).inflate(R.layout.widget_chat_primary_menu, this);

        messageInput = (EditText) findViewById(R.id.et_sendmessage);
        keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
        inputLayout = (RelativeLayout) findViewById(R.id.edittext_layout);
        voiceModeButton = findViewById(R.id.btn_set_mode_voice);
        sendButton = findViewById(R.id.btn_send);
        pressToSpeakButton = findViewById(R.id.btn_press_to_speak);
        emojiButton = (ImageView) findViewById(R.id.iv_emoji);
        moreButton = (Button) findViewById(R.id.btn_more);

        inputLayout.setBackgroundResource(R.drawable.ease_input_bar_bg_normal);

        keyboardModeButton.setOnClickListener(this);
        voiceModeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);

        // The focus listener is attached only after this call, so this first focus does not switch
        // to the active background.
        messageInput.requestFocus();

        // Highlights the input frame while the field has focus and restores the normal background
        // when it loses focus.
        messageInput.setOnFocusChangeListener(new OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    inputLayout.setBackgroundResource(R.drawable.ease_input_bar_bg_active);
                }
                else
                {
                    inputLayout.setBackgroundResource(R.drawable.ease_input_bar_bg_normal);
                }

            }
        });

        messageInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Send and more share one slot: any non-empty text shows send. For example, typing
                // one character hides more, and deleting back to empty brings it back. Text added
                // through appendText also passes through this watcher.
                if (!TextUtils.isEmpty(s))
                {
                    moreButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                }
                else
                {

                    moreButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        pressToSpeakButton.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // The whole touch stream goes to the listener. Without one, returning false leaves
                // ACTION_DOWN unconsumed, so the view gets no further events of that gesture.
                if (null != menuListener)
                {
                    return menuListener.onPressToSpeakTouch(v, event);
                }

                return false;
            }
        });
    }

    /**
     * Shows the text field and the voice toggle, and applies the same send/more rule as the text
     * watcher, which does not run when only visibility changes.
     */
    private void showKeyboardMode()
    {
        inputLayout.setVisibility(View.VISIBLE);
        keyboardModeButton.setVisibility(View.GONE);
        voiceModeButton.setVisibility(View.VISIBLE);
        pressToSpeakButton.setVisibility(View.GONE);
        if (TextUtils.isEmpty(messageInput.getText()))
        {
            moreButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
        else
        {
            moreButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The soft keyboard is hidden first (hideKeyboard only hides the input), then the text field
     * is swapped for press-to-speak. Typed text is kept and comes back with keyboard mode.
     */
    private void showVoiceMode()
    {
        hideKeyboard();

        inputLayout.setVisibility(View.GONE);
        voiceModeButton.setVisibility(View.GONE);
        keyboardModeButton.setVisibility(View.VISIBLE);
        // Send is hidden whatever the field holds; showKeyboardMode later decides again from the
        // field's content.
        sendButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        pressToSpeakButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_send)
        {// 点击发送按钮(发文字和表情)
            if (null != menuListener)
            {
                // The text is read and the field cleared before the listener runs, so the listener
                // gets the full string and the watcher has already shown the more button again.
                // With no listener set, the click does nothing and the text stays.
                String s = messageInput.getText().toString();
                messageInput.setText("");

                menuListener.onSendMessage(s);
            }
        }
        else if (v.getId() == R.id.btn_set_mode_voice)
        {
            // Permissions are requested through the activity on top of the ActivityStack. If there
            // is none, or it reports that dialogs are not allowed, the click is ignored.
            BaseActivity activity = ActivityStack.getInstance().getTop();
            if (null != activity && activity.isDialogAllowed())
            {
                activity.requestPermissions(voicePermissionCallback,
                        new String[]{"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        }
        else if (v.getId() == R.id.btn_set_mode_keyboard)
        {
            // Keyboard mode needs no permission, so it is applied at once and then reported to the
            // listener.
            showKeyboardMode();
            if (null != menuListener)
            {
                menuListener.onInputModeChanged();
            }
        }
        else if (v.getId() == R.id.btn_more)
        {// 点击更多按钮
            // Puts the text layout back like keyboard mode but leaves send and more visibility
            // alone, before the listener opens its panel.
            voiceModeButton.setVisibility(View.VISIBLE);
            keyboardModeButton.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            pressToSpeakButton.setVisibility(View.GONE);

            if (null != menuListener)
            {
                menuListener.onMoreClick();
            }
        }
        else if (v.getId() == R.id.iv_emoji)
        {// 点击表情按钮
            if (null != menuListener)
            {
                menuListener.onToggleEmoji();
            }
        }
        else
        {
            // Only the five buttons registered in initViews reach onClick, so this branch just
            // logs anything else.
            Logger.error("button click not recognized.");
        }
    }

    @Override
    public void setEmojiSelected(boolean sel)
    {
        emojiButton.setSelected(sel);
    }

    @Override
    public void appendText(CharSequence cs)
    {
        // append adds the text at the end of the field, not at the cursor.
        messageInput.append(cs);
    }

    @Override
    public void backspace()
    {
        // Skipped on empty text. Otherwise a synthetic DEL key-down is dispatched, so the EditText
        // deletes through its own key handling, as a soft-keyboard delete would.
        if (!TextUtils.isEmpty(messageInput.getText()))
        {
            KeyEvent ke = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            messageInput.dispatchKeyEvent(ke);
        }
    }
}

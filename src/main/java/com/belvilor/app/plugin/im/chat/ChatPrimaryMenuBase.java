/*
 * Abstract base for the chat input bar. It holds the listener that receives the bar's user actions
 * and declares the emoji and text-editing hooks a concrete bar must implement. Keyboard hiding
 * goes through the activity on top of the ActivityStack.
 */
package com.belvilor.app.plugin.im.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.core.base.BaseActivity;

public abstract class ChatPrimaryMenuBase extends RelativeLayout
{
    /**
     * Null until setChatPrimaryMenuListener is called; ChatPrimaryMenu checks it before each call.
     */
    protected ChatPrimaryMenuListener menuListener;

    public ChatPrimaryMenuBase(Context context)
    {
        super(context);
    }

    public ChatPrimaryMenuBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * 设置表情按钮的选中状态
     */
    public abstract void setEmojiSelected(boolean sel);

    /**
     * 增加文本内容
     */
    public abstract void appendText(CharSequence cs);

    /**
     * 退格处理
     */
    public abstract void backspace();

    /**
     * 隐藏当前界面的软键盘
     */
    public void hideKeyboard()
    {
        // Does nothing when no activity is on the stack.
        BaseActivity activity = ActivityStack.getInstance().getTop();
        if (null != activity)
        {
            activity.hideSoftInput();
        }
    }

    public void setChatPrimaryMenuListener(ChatPrimaryMenuListener listener)
    {
        // Replaces any earlier listener; passing null stops events from being forwarded.
        menuListener = listener;
    }

    public static interface ChatPrimaryMenuListener
    {
        /**
         * 点击表情按钮
         */
        void onToggleEmoji();

        /**
         * 点击更多按钮
         */
        void onMoreClick();

        /**
         * 切换文字或语音输入模式
         */
        void onInputModeChanged();

        /**
         * 语音输入框触摸事件
         */
        boolean onPressToSpeakTouch(View v, MotionEvent event);

        /**
         * 发送消息
         */
        void onSendMessage(String content);
    }
}

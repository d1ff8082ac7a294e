/*
 * List of one conversation's messages, backed by a MessageAdapter created in init. Refresh,
 * scrolling, item access and the action listener are all forwarded to that adapter, so every
 * method except onDetachedFromWindow needs init to have run first. Detaching cancels the adapter's
 * pending tasks.
 */
package com.belvilor.app.plugin.im.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belvilor.app.plugin.im.message.MessageAdapter;
import com.easemob.chat.EMMessage;

/**
 * 聊天消息列表：显示一个会话的消息，群聊时显示发送者名字
 */
public class ChatMessageListView extends ListView {

    /** 聊天类型：群聊 */
    private static final int CHAT_TYPE_GROUP = 2;

    private MessageAdapter adapter;

    /**
     * 消息上的操作
     */
    public interface MessageActionListener {
        /** 点了头像，参数为该用户的 IM id */
        void onAvatarClick(String userId);

        /** 点了消息，返回 true 表示已处理 */
        boolean onBubbleClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        /** 点了发送失败的标记 */
        void onResendClick(EMMessage message);
    }

    public ChatMessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        // Normal transcript mode scrolls to new items only when the list is already at the bottom.
        setTranscriptMode(TRANSCRIPT_MODE_NORMAL);
    }

    /**
     * @param chatTo   聊天对象 id（群聊为群 id）
     * @param chatType 1 单聊，2 群聊
     */
    public void init(String chatTo, int chatType) {
        adapter = new MessageAdapter(getContext(), chatTo, this);
        // Sender ids are shown only for type 2; any other value, including 1, is treated as a
        // one-to-one chat.
        adapter.setShowUserId(chatType == CHAT_TYPE_GROUP);
        setAdapter(adapter);
        adapter.scrollToBottom();
    }

    /**
     * Must be called after init, since the listener is set on the adapter created there.
     */
    public void setItemClickListener(MessageActionListener listener) {
        adapter.setMessageListener(listener);
    }

    public void refresh() {
        adapter.requestRefresh();
    }

    /**
     * 刷新并定位到最后一条
     */
    public void refreshSelectLast() {
        adapter.scrollToBottom();
    }

    public int getMessageCount() {
        return adapter.getCount();
    }

    public EMMessage getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The adapter is still null when init never ran.
        if (adapter != null) {
            adapter.cancelPendingTasks();
        }
    }
}

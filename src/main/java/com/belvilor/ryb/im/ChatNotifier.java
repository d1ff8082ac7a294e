/*
 * Turns incoming chat messages into user alerts. notifyMessages picks the conversation, skips
 * muted ones, adds to a process-wide unread count, builds the text and posts itself to
 * NotificationManager. As a Notifiable it then supplies an in-app dialog that opens the chat, a
 * status bar notification showing the unread count, and a check that suppresses alerts while that
 * chat is on screen. The callbacks read the fields that notifyMessages sets, and these are all
 * assigned before the post.
 */
package com.belvilor.ryb.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvilor.app.function.FunctionTipManager;
import com.belvilor.app.common.notify.Notifiable;
import com.belvilor.app.common.notify.NotificationCallbacks;
import com.belvilor.app.common.notify.NotificationManager;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.R;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.chat.detail.ConversationActions;
import com.belvilor.ryb.support.conversation.chat.ChatActivity;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import lib.common.base.util.StringUtils;

/**
 * Title: ChatNotifier
 * <p>
 * Description: 新消息提示
 * </p>
 */
public class ChatNotifier implements Notifiable {
    /** NOTIFICATION_ID */
    private static final int NOTIFICATION_ID = 0x3826;

    private static final int SECONDARY_NOTIFICATION_ID = NOTIFICATION_ID + 1;

    /** unreadCount 未读消息数量 */
    private static int unreadCount;

    /** context */
    private Context context;

    /** content: 通知内容 */
    private String content;

    /** chatTo: 会话id */
    private String chatTo;

    /** isGroupChat: 是否为群聊 */
    private boolean isGroupChat;

    public ChatNotifier() {
        context = AppEnvInitializer.getInstance().getContext();
    }

    /**
     * 清除未读消息
     */
    public static void clearUnread() {
        // Resets the count that all notifier instances share and removes the status bar
        // notification, so the next title starts counting from zero.
        unreadCount = 0;

        NotificationManager.getInstance().cancel(NOTIFICATION_ID);
    }

    @Override
    public void showInAppAlert() {
        // 1 功能提示
        FunctionTipManager.getInstance().increment(2);

        // 2 弹窗提示
        String title = context.getString(R.string.module_title_conversation);

        // Confirming the dialog opens the conversation stored in chatTo, as a group chat or a
        // single chat according to isGroupChat.
        NotificationManager.showAlert(title, content, new NotificationCallbacks.ActionCallback() {

            @Override
            public void onAlertConfirmed() {
                // 打开对应会话
                ChatActivity.startChat(chatTo, isGroupChat);
            }
        });
    }

    @Override
    public void showNotification() {
        // 状态栏提示
        Intent intent = BaseApplication.createTabIntent(2);

        // chatType 2 marks a group conversation and 1 a single chat; chatTo is added in both
        // cases.
        if (isGroupChat) {
            intent.putExtra("chatTo", chatTo);
            intent.putExtra("chatType", 2);
        } else {
            intent.putExtra("chatTo", chatTo);
            intent.putExtra("chatType", 1);
        }

        // The title shows the accumulated count: three offline messages followed by one new
        // message give 4 until clearUnread runs.
        String title = context.getString(R.string.im_unread_messages, unreadCount);

        NotificationManager.getInstance().showNotification(NOTIFICATION_ID, title, content, intent);
    }

    /**
     * 新消息提示
     * @param message
     */
    public void notifyNewMessage(EMMessage message) {
        notifyMessages(message, 1);
    }

    /**
     * 离线消息提示
     * @param message
     * @param count 未读消息数量
     */
    public void notifyMessages(EMMessage message, int count) {
        Logger.callerInfo();

        // A null message or a zero count produces nothing and leaves the unread count unchanged.
        if (null == message || count == 0) {
            Logger.debug("message is null or no unread messages.");
            return;
        }

        EMMessage.ChatType chatType = message.getChatType();

        // In a single chat the conversation is named by the sender; for any other chat type it is
        // the message's recipient, the group.
        if (chatType == EMMessage.ChatType.Chat) {
            chatTo = message.getFrom();

        } else {
            chatTo = message.getTo();
        }

        // 1 是否屏蔽消息
        if (ConversationActions.getSetting(chatTo).isMuted()) {
            Logger.debug("chat is mute.");
            return;
        }

        // Counting happens only after the mute check, so muted conversations never add to the
        // title's total.
        unreadCount += count;
        content = buildContent(message);
        isGroupChat = (chatType != EMMessage.ChatType.Chat);

        NotificationManager.post(this);
    }

    /**
     * 构建消息提示内容
     * @param message
     * @return 提示内容
     */
    private String buildContent(EMMessage message) {
        String notification;

        // 会话显示名
        final String conversationName = message.getStringAttribute("ac_nick", "");

        // 消息类型
        EMMessage.Type type = message.getType();

        // Text messages show the body, prefixed by the "ac_nick" attribute when it is present: a
        // nick of "Nick" and a body of "hi" give "Nick: hi".
        if (type == EMMessage.Type.TXT) {
            TextMessageBody txtBody = (TextMessageBody) message.getBody();

            if (TextUtils.isEmpty(conversationName)) {
                // 消息通知样式
                notification = txtBody.getMessage();
            } else {
                notification = StringUtils.concat(conversationName, ": ", txtBody.getMessage());
            }
        } else {
            // Other types take a label from the im_msg_type array indexed by the type's ordinal,
            // so the array's order must follow the declaration order of EMMessage.Type.
            String[] msgTypes = context.getResources().getStringArray(R.array.im_msg_type);

            if (StringUtils.isEmpty(conversationName)) {
                String append = msgTypes[type.ordinal()];

                notification = context.getString(R.string.im_notification_append_to, append);

            } else {
                String append = msgTypes[type.ordinal()];

                notification = conversationName + context
                    .getString(R.string.im_notification_append_from, append);
            }
        }

        return notification;
    }

    @Override
    public boolean shouldSkip(Activity activity) {
        // Returns true only when the visible screen is a ChatActivity already showing chatTo;
        // every other activity lets the alert through.
        if (activity instanceof ChatActivity) {
            ChatActivity chatActivity = (ChatActivity) activity;

            // 当前会话界面过滤消息通知
            return chatActivity.isCurrentChat(chatTo);
        }

        return false;
    }
}

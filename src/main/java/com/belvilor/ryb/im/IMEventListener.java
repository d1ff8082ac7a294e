/*
 * Receives IM SDK events, does the work each one needs, and rebroadcasts every handled event
 * locally as an IM_EVENT_RECEIVED intent carrying one of the EVENT_ constants under EVENT_KEY. New
 * and offline messages save the sender profiles and raise chat notifications through ChatNotifier.
 * Command messages become PushMessage objects for the registered PushListener. Delivery acks, read
 * acks and conversation changes are only logged. The shared instance comes from a holder class.
 */
package com.belvilor.ryb.im;

import android.content.Intent;

import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.belvilor.app.db.UserProfile;
import com.belvilor.app.db.cache.UserProfileCache;
import com.belvilor.app.plugin.im.ImMessages;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.application.push.PushListener;
import com.belvilor.ryb.application.push.PushMessage;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMMessage;

import lib.common.base.util.CollectionUtils;

import java.util.List;

/**
 * Title: IMEventListener
 * <p>
 * Description: IMCore事件监听接口
 * </p>
 */

public class IMEventListener implements EMEventListener {
    /** 收到消息 */
    public static final int EVENT_NEW_MESSAGE = 0x2001;

    /** 会话变化事件,如添加会话,删除会话, 涉及到当前未读消息变化 */
    public static final int EVENT_CONVERSATION_CHANGED = 0x2002;

    /** cmd消息 */
    public static final int EVENT_CMD_MESSAGE = 0x2003;

    /** 离线消息 */
    public static final int EVENT_OFFLINE_MESSAGE = 0x2004;

    /** 发送确认 */
    public static final int EVENT_DELIVERY_ACK = 0x2005;

    /** 已读确认 */
    public static final int EVENT_READ_ACK = 0x2006;

    /** 其它事件 */
    public static final int EVENT_OTHER = 0x2101;

    /** 事件数据 */
    public static final String EVENT_KEY = "event";

    /** 推送监听 */
    private PushListener pushListener;

    /*
     * (non-Javadoc)
     * @see
     * com.easemob.EMEventListener#onEvent(com.easemob.EMNotifierEvent)
     */
    @Override
    public void onEvent(EMNotifierEvent event) {
        Logger.debug("event: ", String.valueOf(event.getEvent()));
        Logger.debug("data: ", String.valueOf(event.getData()));

        // Stays 0 for event types not listed below, and a 0 action suppresses the broadcast.
        int action = 0;

        switch (event.getEvent()) {
            case EventNewMessage: {
                // 收到一条新消息
                action = EVENT_NEW_MESSAGE;

                handleNewMessage((EMMessage) event.getData());
                break;
            }
            case EventDeliveryAck: {
                // 消息已发送
                action = EVENT_DELIVERY_ACK;

                logDeliveryAck();
                break;
            }
            case EventNewCMDMessage: {
                // 收到一条新的cmd消息
                action = EVENT_CMD_MESSAGE;

                handleCmdMessage(event.getData());
                break;
            }
            case EventReadAck: {
                // 消息已读
                action = EVENT_READ_ACK;

                logReadAck();
                break;
            }
            case EventOfflineMessage: {
                // 收到一些离线消息
                action = EVENT_OFFLINE_MESSAGE;

                // Offline events carry a list of messages, while new-message events carry a single
                // EMMessage.
                handleOfflineMessages((List<EMMessage>) event.getData());
                break;
            }
            case EventConversationListChanged: {
                // 收到会话列表变换的通知
                action = EVENT_CONVERSATION_CHANGED;

                logConversationChanged();
                break;
            }
            default: {
                break;
            }
        }

        if (action != 0) {
            Intent intent = new Intent("com.belvilor.product.IM_EVENT_RECEIVED");

            // Listeners tell events apart by the int stored under EVENT_KEY.
            intent.putExtra(EVENT_KEY, action);

            LocalBroadcastHelper.getInstance().sendBroadcast(intent);
        }
    }

    private void logConversationChanged() {
        Logger.callerInfo();
    }

    private void logReadAck() {
        Logger.callerInfo();
    }

    private void logDeliveryAck() {
        Logger.callerInfo();
    }

    /**
     * 功能：单例类
     */
    private IMEventListener() {
    }

    private static class IMEventListenerHolder {
        /**
         * The JVM initializes this holder on the first getInstance call, so the instance is
         * created lazily and only once.
         */
        private static IMEventListener INSTANCE = new IMEventListener();
    }

    /**
     * 获取EMEventListener的实现类实例
     * @return instance
     */
    public static IMEventListener getInstance() {
        return IMEventListenerHolder.INSTANCE;
    }

    /**
     * 处理实时消息
     * @param message
     *            新接收到的消息
     */
    private void handleNewMessage(EMMessage message) {
        Logger.callerInfo();

        // 1 保存联系人
        saveSenderProfile(message);

        // 2 消息提示
        ChatNotifier notification = new ChatNotifier();

        // Each message gets a new ChatNotifier, while the unread total lives in that class's
        // static count.
        notification.notifyNewMessage(message);
    }

    /**
     * 保存联系人信息
     * @param message
     */
    private void saveSenderProfile(EMMessage message) {
        // Any exception while converting or saving is logged and swallowed, so a bad message
        // cannot stop the notification step that follows.
        try {
            // 1 保存联系人到缓存
            UserProfile userProfile = ImMessages.toContact(message);

            UserProfileCache.saveProfile(userProfile);

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * 处理cmd消息
     * @param data
     */
    private void handleCmdMessage(Object data) {
        Logger.callerInfo();

        // 1 消息推送
        if (null != pushListener && data instanceof EMMessage) {
            EMMessage message = (EMMessage) data;

            // Reached only when a PushListener is set and the data is an EMMessage; the body's
            // params build the PushMessage, and its action string is parsed to an int with 0
            // passed as the default.
            CmdMessageBody body = (CmdMessageBody) message.getBody();
            PushMessage pushMessage = new PushMessage(body.params);

            int action = CollectionUtils.parseInt(body.action, 0);
            pushListener.onPush(action, pushMessage);
        }
    }

    /**
     * 保存离线消息
     * @param messages
     */
    private void handleOfflineMessages(List<EMMessage> messages) {
        Logger.callerInfo();

        // Only a non-empty list is processed.
        if (CollectionUtils.size(messages) > 0) {
            // 1、保存好友信息
            for (EMMessage item : messages) {
                saveSenderProfile(item);
            }

            // 2、消息提示
            EMMessage message = messages.get(messages.size() - 1);

            // One notification covers the whole batch: the last message supplies the text and the
            // target and the list size supplies the count, so five offline messages add 5 to the
            // unread total unless that chat is muted.
            new ChatNotifier().notifyMessages(message, messages.size());
        }
    }

    /**
     * Until a listener is set, handleCmdMessage ignores command messages.
     */
    public void setPushListener(PushListener pushListener) {
        this.pushListener = pushListener;
    }
}

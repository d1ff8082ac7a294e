/*
 * Helpers around the IM SDK's messages. Outgoing messages get the sender's nickname and avatar
 * from the session as extension attributes, and incoming ones are turned into cached user profiles
 * by reading the same attributes back. The class also sums unread counts across conversations that
 * are not muted.
 */
package com.belvilor.app.plugin.im;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.db.UserProfile;
import com.belvilor.app.db.cache.UserProfileCache;
import com.belvilor.ryb.chat.detail.ConversationActions;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;

import lib.common.base.util.StringUtils;

/**
 * IM 消息工具：发送（附带发送者昵称、头像）、未读数、由消息得到联系人
 */
public final class ImMessages {

    /** 消息扩展属性：发送者昵称、头像 */
    private static final String ATTR_NICK = "ac_nick";

    private static final String ATTR_AVATAR = "ac_avatar";

    private ImMessages() {
    }

    /**
     * @return 所有未免打扰会话的未读消息数
     */
    public static int getUnreadCount() {
        int count = 0;
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            // Conversation settings are looked up by the conversation's user name; muted
            // conversations add nothing to the total.
            if (!ConversationActions.getSetting(conversation.getUserName()).isMuted()) {
                count += conversation.getUnreadMsgCount();
            }
        }
        return count;
    }

    /**
     * 由收到的消息生成发送者的联系人信息（id、昵称、头像）
     */
    public static UserProfile toContact(EMMessage message) {
        UserProfile profile = new UserProfile();
        profile.setUserId(message.getFrom());
        // Without a nickname attribute, the sender id is used as both name and display name.
        String nick = message.getStringAttribute(ATTR_NICK, message.getFrom());
        profile.setName(nick);
        profile.setDisplayName(nick);
        // A missing avatar attribute leaves the avatar null.
        profile.setAvatarUrl(message.getStringAttribute(ATTR_AVATAR, null));
        profile.setTimestamp(message.getMsgTime());
        return profile;
    }

    /**
     * 发送者的联系人信息：先取缓存，没有时由消息生成并保存
     */
    public static UserProfile getOrCreateContact(EMMessage message) {
        // A cached profile is returned as it is, apart from filling in the display name; only new
        // profiles are saved.
        UserProfile profile = UserProfileCache.getProfile(message.getFrom());
        if (profile == null) {
            profile = toContact(message);
            UserProfileCache.saveProfile(profile);
        } else if (StringUtils.isEmpty(profile.getDisplayName())) {
            // The display name is filled in memory only; this branch does not save the profile
            // back to the cache.
            profile.setDisplayName(profile.getName());
        }
        return profile;
    }

    public static void sendMessage(EMMessage message, boolean isGroup) {
        sendMessageWithCallback(message, isGroup, null);
    }

    /**
     * 发送消息，callback 在后台线程回调，可为空
     */
    public static void sendMessageWithCallback(EMMessage message, boolean isGroup, EMCallBack callback) {
        if (isGroup) {
            // For a non-group send, the message keeps whatever chat type the caller set.
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        AppSession session = AppEnv.getSession();
        if (session != null) {
            // A null name or avatar is left out rather than sent as an attribute, so receivers
            // fall back as in toContact.
            if (session.getName() != null) {
                message.setAttribute(ATTR_NICK, session.getName());
            }
            if (session.getAvatarUrl() != null) {
                message.setAttribute(ATTR_AVATAR, session.getAvatarUrl());
            }
        }
        EMChatManager.getInstance().sendMessage(message, callback);
    }
}

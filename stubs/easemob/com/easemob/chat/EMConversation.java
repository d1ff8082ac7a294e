// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * 与一个用户或一个群的会话。history 是存下的全部消息（即 SDK 的库），messages 是已载入内存、
 * 界面显示的那一段（重新登录后只留最后一条，更早的由 loadMore*FromDB 补入）。
 */
public class EMConversation {

    /**
     * Holds a conversation's messages only in two in-memory lists, unlike the SDK, which keeps
     * them in its local database; loadMoreMsgFromDB here reads no database and just moves earlier
     * entries of history, those before startMsgId, to the front of messages.
     */
    public enum EMConversationType {
        Chat, GroupChat
    }

    private final String userName;
    private final EMConversationType type;
    private final List<EMMessage> history = new ArrayList<>();
    private final List<EMMessage> messages = new ArrayList<>();
    /** 构造时给的未读数（消息不在本地时） */
    private int extraUnread;

    public EMConversation(String userName, List<EMMessage> messages, EMConversationType type, Long unreadCount) {
        this.userName = userName;
        this.type = type;
        this.history.addAll(messages);
        this.messages.addAll(messages);
        this.extraUnread = unreadCount == null ? 0 : unreadCount.intValue();
    }

    public String getUserName() {
        return userName;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type == EMConversationType.GroupChat;
    }

    /** 已载入的消息（按时间先后） */
    public synchronized List<EMMessage> getAllMessages() {
        return messages;
    }

    /** 取已载入的第 position 条，并记为已读 */
    public synchronized EMMessage getMessage(int position) {
        EMMessage m = messages.get(position);
        m.unread = false;
        return m;
    }

    /** 已载入的条数 */
    public synchronized int getMsgCount() {
        return messages.size();
    }

    /** 存下的全部条数 */
    public synchronized int getAllMsgCount() {
        return history.size();
    }

    public synchronized int getUnreadMsgCount() {
        int count = extraUnread;
        for (EMMessage m : history) {
            if (m.unread) {
                count++;
            }
        }
        return count;
    }

    public synchronized void markAllMessagesAsRead() {
        extraUnread = 0;
        for (EMMessage m : history) {
            m.unread = false;
        }
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** 从存下的消息里载入 startMsgId（为空时从最新处）之前的至多 size 条，返回载入的这些 */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int size) {
        int end = history.size();
        for (int i = 0; startMsgId != null && i < history.size(); i++) {
            if (history.get(i).msgId.equals(startMsgId)) {
                end = i;
                break;
            }
        }
        List<EMMessage> loaded = new ArrayList<>();
        for (EMMessage m : history.subList(Math.max(0, end - size), end)) {
            if (!messages.contains(m)) {
                loaded.add(m);
            }
        }
        messages.addAll(0, loaded);
        return loaded;
    }

    public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int size) {
        return loadMoreMsgFromDB(startMsgId, size);
    }

    public synchronized void removeMessage(String msgId) {
        EMMessage m = find(msgId);
        history.remove(m);
        messages.remove(m);
    }

    synchronized EMMessage find(String msgId) {
        for (EMMessage m : history) {
            if (m.msgId.equals(msgId)) {
                return m;
            }
        }
        return null;
    }

    synchronized void addMessage(EMMessage m) {
        if (!history.contains(m)) {
            history.add(m);
            messages.add(m);
        }
    }

    synchronized void clear() {
        history.clear();
        messages.clear();
        extraUnread = 0;
    }

    /** 重新登录时内存里只留最后一条 */
    synchronized void unload() {
        if (messages.size() > 1) {
            messages.subList(0, messages.size() - 1).clear();
        }
    }
}

// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** 一条消息：发送的由 create*SendMessage 建，收到的由中转的 JSON 建 */
public class EMMessage {

    /** 顺序有意义：端上按 ordinal 取消息类型的文字 */
    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public Direct direct;
    public Status status = Status.CREATE;
    /** 对方已收到（单聊） */
    public boolean isDelivered;
    /** 已读回执已发出（收到的消息）或已收到（发出的消息） */
    public boolean isAcked;
    /** 发送进度 0..100 */
    public int progress;

    final Type type;
    String msgId = UUID.randomUUID().toString();
    String from;
    String to;
    long msgTime = System.currentTimeMillis();
    ChatType chatType = ChatType.Chat;
    MessageBody body;
    int error;
    /** 收到后尚未读 */
    boolean unread;
    EMCallBack statusCallback;
    final Map<String, Object> attributes = new HashMap<>();

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createTxtSendMessage(String text, String to) {
        return send(Type.TXT, to, new TextMessageBody(text));
    }

    public static EMMessage createImageSendMessage(String path, boolean original, String to) {
        return send(Type.IMAGE, to, new ImageMessageBody(path, new File(path).getName(), original));
    }

    public static EMMessage createVoiceSendMessage(String path, int seconds, String to) {
        return send(Type.VOICE, to, new VoiceMessageBody(path, new File(path).getName(), seconds));
    }

    private static EMMessage send(Type type, String to, MessageBody body) {
        EMMessage m = new EMMessage(type, Direct.SEND);
        m.from = EMChatManager.getInstance().getCurrentUser();
        m.to = to;
        m.body = body;
        return m;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public MessageBody getBody() {
        return body;
    }

    /** 发送失败的错误码（如 -2000 不在群内），成功为 0 */
    public int getError() {
        return error;
    }

    /** 发送或下载附件的状态回调 */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.statusCallback = callback;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    @Override
    public String toString() {
        return "EMMessage{" + type + " " + msgId + " " + from + "->" + to + " " + status + "}";
    }
}

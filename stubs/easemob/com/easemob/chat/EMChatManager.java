// Stand-in for the EaseMob IM SDK 2.x (com.easemob.*, not on Maven Central), written from the
// app's callers; messages travel through the IM relay of the backend stand-in (stubs/server).
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 登录、会话、收发消息。登录后每隔 POLL_MS 向中转取一次待收消息；网络操作都在一个后台线程上，
 * 事件与连接状态回到主线程派发（应用 setAppInited 之前先存着）。
 */
public class EMChatManager {

    /** 连不上服务 / 未登录 */
    static final int NETWORK_ERROR = -1001, NOT_LOGGED_IN = -1002;

    /**
     * Messages, acks and group changes arrive only at each poll, so up to about 1.5 s after they
     * reach the relay; the SDK receives them over a connection it keeps open.
     */
    private static final long POLL_MS = 1500;

    private static final EMChatManager INSTANCE = new EMChatManager();

    /**
     * Conversations live only in this map, so they are gone when the process ends and are cleared
     * when a different user logs in; the SDK keeps them in a local database across restarts.
     */
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();
    private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final List<Runnable> pending = new ArrayList<>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "em-relay");
        t.setDaemon(true);
        return t;
    });

    private volatile String currentUser;
    private volatile String token;
    /** 本地会话属于哪个用户 */
    private String owner;
    private ScheduledFuture<?> poller;
    private boolean connected;
    /** 登录后第一次取到的是离线期间的消息 */
    private boolean firstFetch;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** 登录（密码错误时 onError）；成功后开始收消息 */
    public void login(final String user, final String password, final EMCallBack callback) {
        worker.execute(() -> {
            try {
                JSONObject reply = Relay.call("IM_LOGIN", new JSONObject().put("user", user).put("password", password));
                startSession(user, reply);
                if (callback != null) {
                    callback.onSuccess();
                }
            } catch (Relay.Failure f) {
                fail(callback, f.code, f.getMessage());
            } catch (IOException | JSONException e) {
                fail(callback, NETWORK_ERROR, String.valueOf(e.getMessage()));
            }
        });
    }

    public void logout(final EMCallBack callback) {
        worker.execute(() -> {
            if (token != null) {
                try {
                    Relay.call("IM_LOGOUT", session());
                } catch (Relay.Failure | IOException | JSONException ignored) {
                    // 会话在中转已失效也照样退出
                }
            }
            endSession();
            currentUser = null;
            if (callback != null) {
                callback.onSuccess();
            }
        });
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void registerEventListener(EMEventListener listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    /** 收到 cmd 消息时发出的广播（extra "msgid"） */
    public String getCmdMessageBroadcastAction() {
        Context context = EMChat.getInstance().getContext();
        return "easemob.cmdmsg." + (context == null ? "" : context.getPackageName());
    }

    /** 取会话，没有就建（群 id 建群聊会话） */
    public synchronized EMConversation getConversation(String username) {
        return conversation(username, EMGroupManager.getInstance().getGroup(username) != null
                ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
    }

    public synchronized Map<String, EMConversation> getAllConversations() {
        return new LinkedHashMap<>(conversations);
    }

    /** 清空会话里的消息 */
    public boolean clearConversation(String username) {
        EMConversation c;
        synchronized (this) {
            c = conversations.get(username);
        }
        if (c == null) {
            return false;
        }
        c.clear();
        post(() -> fire(Event.EventConversationListChanged, null));
        return true;
    }

    public boolean deleteConversation(String username) {
        synchronized (this) {
            if (conversations.remove(username) == null) {
                return false;
            }
        }
        post(() -> fire(Event.EventConversationListChanged, null));
        return true;
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMConversation c : conversations.values()) {
            EMMessage m = c.find(msgId);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /**
     * 发送（也用于重发）：消息进会话，状态 INPROGRESS，交中转后 SUCCESS 或 FAIL（错误码见
     * getError），结果告诉 callback 与消息的状态回调。
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        message.direct = EMMessage.Direct.SEND;
        if (message.from == null) {
            message.from = currentUser;
        }
        message.status = EMMessage.Status.INPROGRESS;
        message.error = 0;
        message.progress = 0;
        conversationOf(message).addMessage(message);
        worker.execute(() -> {
            int code;
            String desc;
            try {
                if (token == null) {
                    throw new Relay.Failure(NOT_LOGGED_IN, "未登录");
                }
                Relay.call("IM_SEND", session().put("msg", Relay.toJson(message)));
                // Progress jumps from 0 to 100 and onProgress is never called, not even for file
                // messages, whereas the SDK reports attachment upload progress through it.
                message.progress = 100;
                message.status = EMMessage.Status.SUCCESS;
                for (EMCallBack cb : callbacks(message, callback)) {
                    cb.onSuccess();
                }
                return;
            } catch (Relay.Failure f) {
                code = f.code;
                desc = f.getMessage();
            } catch (IOException | JSONException e) {
                code = NETWORK_ERROR;
                desc = String.valueOf(e.getMessage());
            }
            message.error = code;
            message.status = EMMessage.Status.FAIL;
            for (EMCallBack cb : callbacks(message, callback)) {
                cb.onError(code, desc);
            }
        });
    }

    /** 取收到消息的附件：经中转收到时文件已在本地，这里核对后报告结果 */
    public void asyncFetchMessage(final EMMessage message) {
        worker.execute(() -> {
            // Nothing is downloaded: a file message succeeds only if localUrl already names an
            // existing file, otherwise the status callback gets NETWORK_ERROR; the SDK fetches the
            // attachment from the server instead.
            boolean ok = !(message.body instanceof FileMessageBody)
                    || new File(((FileMessageBody) message.body).localUrl).exists();
            message.status = ok ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
            if (message.statusCallback != null) {
                if (ok) {
                    message.statusCallback.onSuccess();
                } else {
                    message.statusCallback.onError(NETWORK_ERROR, "附件不存在");
                }
            }
        });
    }

    /** 发已读回执给消息的发送者；未登录时抛出 */
    public void ackMessageRead(final String from, final String msgId) {
        if (token == null) {
            throw new IllegalStateException("not logged in");
        }
        worker.execute(() -> {
            try {
                Relay.call("IM_ACK", session().put("to", from).put("id", msgId));
            } catch (Relay.Failure | IOException | JSONException ignored) {
                // 回执丢了不重发
            }
        });
    }

    // ---- 会话与收消息 ----

    private synchronized EMConversation conversation(String id, EMConversation.EMConversationType type) {
        EMConversation c = conversations.get(id);
        if (c == null) {
            c = new EMConversation(id, new ArrayList<EMMessage>(), type, 0L);
            conversations.put(id, c);
        }
        return c;
    }

    private EMConversation conversationOf(EMMessage m) {
        boolean group = m.chatType == EMMessage.ChatType.GroupChat;
        return conversation(group || m.direct == EMMessage.Direct.SEND ? m.to : m.from,
                group ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat);
    }

    private JSONObject session() throws JSONException {
        return new JSONObject().put("user", currentUser).put("token", token);
    }

    private void startSession(String user, JSONObject reply) throws JSONException {
        synchronized (this) {
            if (!user.equals(owner)) {
                conversations.clear();
                owner = user;
            } else {
                for (EMConversation c : conversations.values()) {
                    c.unload();
                }
            }
        }
        EMGroupManager groups = EMGroupManager.getInstance();
        groups.groups.clear();
        JSONArray list = reply.optJSONArray("groups");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject g = list.getJSONObject(i);
            groups.groups.put(g.getString("groupId"), new EMGroup(g.optString("groupName")));
        }
        endSession();
        currentUser = user;
        token = reply.getString("token");
        connected = true;
        firstFetch = true;
        poller = worker.scheduleWithFixedDelay(this::poll, 0, POLL_MS, TimeUnit.MILLISECONDS);
        post(() -> {
            for (EMConnectionListener l : connectionListeners) {
                l.onConnected();
            }
        });
    }

    private void endSession() {
        if (poller != null) {
            poller.cancel(false);
            poller = null;
        }
        token = null;
    }

    /** 取一次待收的消息、回执和群变化；会话失效（别处登录、账号删除）时结束会话并报告 */
    private void poll() {
        if (token == null) {
            return;
        }
        JSONObject reply;
        try {
            reply = Relay.call("IM_FETCH", session().put("known", new JSONArray(EMGroupManager.getInstance().groupIds())));
        } catch (Relay.Failure f) {
            endSession();
            disconnected(f.code);
            return;
        } catch (IOException | JSONException e) {
            if (connected) {
                connected = false;
                disconnected(NETWORK_ERROR);
            }
            return;
        }
        if (!connected) {
            connected = true;
            post(() -> {
                for (EMConnectionListener l : connectionListeners) {
                    l.onConnected();
                }
            });
        }
        boolean offline = firstFetch;
        firstFetch = false;
        final List<EMMessage> received = new ArrayList<>();
        final List<String[]> acks = new ArrayList<>();
        JSONArray items = reply.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            try {
                if ("msg".equals(item.optString("kind"))) {
                    received.add(Relay.toMessage(item, EMChat.getInstance().fileDir()));
                } else {
                    acks.add(new String[]{item.optString("kind"), item.optString("id")});
                }
            } catch (IOException | JSONException e) {
                System.err.println("[easemob] dropped message: " + e);
            }
        }
        final JSONArray removed = reply.optJSONArray("removed"), destroyed = reply.optJSONArray("destroyed");
        post(() -> deliver(received, acks, offline, removed, destroyed));
    }

    private void deliver(List<EMMessage> received, List<String[]> acks, boolean offline, JSONArray removed,
            JSONArray destroyed) {
        List<EMMessage> chats = new ArrayList<>();
        for (EMMessage m : received) {
            if (m.type == EMMessage.Type.CMD) {
                Context context = EMChat.getInstance().getContext();
                if (context != null) {
                    context.sendBroadcast(new Intent(getCmdMessageBroadcastAction()).putExtra("msgid", m.msgId));
                }
                fire(Event.EventNewCMDMessage, m);
            } else {
                conversationOf(m).addMessage(m);
                chats.add(m);
            }
        }
        if (offline && !chats.isEmpty()) {
            fire(Event.EventOfflineMessage, chats);
        } else {
            for (EMMessage m : chats) {
                fire(Event.EventNewMessage, m);
            }
        }
        for (String[] ack : acks) {
            EMMessage m = getMessage(ack[1]);
            if (m != null && "delivered".equals(ack[0])) {
                m.isDelivered = true;
                fire(Event.EventDeliveryAck, m);
            } else if (m != null && "read".equals(ack[0])) {
                m.isAcked = true;
                fire(Event.EventReadAck, m);
            }
        }
        for (int i = 0; removed != null && i < removed.length(); i++) {
            EMGroupManager.getInstance().onGroupGone(removed.optString(i), false);
        }
        for (int i = 0; destroyed != null && i < destroyed.length(); i++) {
            EMGroupManager.getInstance().onGroupGone(destroyed.optString(i), true);
        }
    }

    private void disconnected(final int error) {
        post(() -> {
            for (EMConnectionListener l : connectionListeners) {
                l.onDisconnected(error);
            }
        });
    }

    private void fire(Event event, Object data) {
        EMNotifierEvent e = new EMNotifierEvent(event, data);
        for (EMEventListener l : eventListeners) {
            l.onEvent(e);
        }
    }

    /** 在主线程执行；应用就绪前先存着 */
    private void post(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (pending) {
                if (!EMChat.getInstance().appInited) {
                    pending.add(r);
                    return;
                }
            }
            r.run();
        });
    }

    void flushPending() {
        List<Runnable> queued;
        synchronized (pending) {
            queued = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : queued) {
            post(r);
        }
    }

    private static List<EMCallBack> callbacks(EMMessage m, EMCallBack callback) {
        List<EMCallBack> list = new ArrayList<>();
        if (callback != null) {
            list.add(callback);
        }
        if (m.statusCallback != null && m.statusCallback != callback) {
            list.add(m.statusCallback);
        }
        return list;
    }

    private static void fail(EMCallBack callback, int code, String message) {
        if (callback != null) {
            callback.onError(code, message);
        }
    }
}

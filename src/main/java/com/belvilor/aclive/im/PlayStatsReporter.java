/*
 * Singleton that joins one live-room group in the IM SDK, sends room commands as JSON custom
 * elements, and passes incoming messages for that room to a Listener. joinRoom first logs in when
 * the SDK's login user is not the session user, and then applyJoin joins the group. pendingRoom
 * marks the join in flight, so a leaveRoom or a newer joinRoom during login or joining cancels it.
 * Once the join completes, roomId gates every send and filters every incoming message. Messages
 * arrive only after setHandler is given a non-null Listener, and release undoes both the room and
 * the listener.
 */
package com.belvilor.aclive.im;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.core.env.AppSession;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.util.Logger;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMValueCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import lib.common.base.util.StringUtils;

/**
 * 直播间：登录直播 IM（IMLoginManager）后加入直播间（群），收发直播间的命令消息（1 文字、2 进入、
 * 3 退出、4 点赞、10 动作），把收到的交给 Listener（ImMessageHandler）。推流端与观看端共用。
 */
public class PlayStatsReporter implements TIMMessageListener, StatusCodes {

    /**
     * onMessage receives each raw message for the joined room. After it, onCommand is called once
     * for each custom element in that message.
     */
    public interface Listener {

        /** 加入直播间的结果，0 为成功 */
        void onRoomResult(int errCode, String roomId);

        /** 已离开直播间 */
        void onLoggedOut();

        void onMessage(int errCode, TIMMessage msg);

        void onCommand(int type, ContactItem contact, String text);
    }

    /** 直播 IM 的应用号与账号类型 */
    private static final int SDK_APP_ID = 1400028096, ACCOUNT_TYPE = 11852;

    private static final PlayStatsReporter INSTANCE = new PlayStatsReporter();

    /**
     * While this is null, this object is not registered with the SDK, so no incoming messages are
     * delivered.
     */
    private Listener handler;

    /** 已加入的直播间 */
    private String roomId;

    /** 正在加入的直播间 */
    private String pendingRoom;

    public static PlayStatsReporter getInstance() {
        return INSTANCE;
    }

    public void setHandler(Listener handler) {
        this.handler = handler;
        // The listener is removed before it is added again, so repeated setHandler calls leave a
        // single registration. Passing null only unregisters.
        TIMManager.getInstance().removeMessageListener(this);
        if (null != handler) {
            TIMManager.getInstance().addMessageListener(this);
        }
    }

    /** 加入直播间，未登录直播 IM 时先用当前账号登录 */
    public void joinRoom(final String room) {
        // Empty ids and the room already joined are ignored. A room that is still pending is not
        // ignored, so calling again restarts its join.
        if (StringUtils.isEmpty(room) || room.equals(roomId)) {
            return;
        }
        // This is set before any async work so that the login callback and applyJoin can check
        // whether this join is still wanted.
        pendingRoom = room;
        AppSession session = AppEnv.getSession();
        String self = null == session ? null : session.getId();
        // If the SDK is already logged in as the current session user, the login step is skipped.
        if (null != self && self.equals(TIMManager.getInstance().getLoginUser())) {
            applyJoin(room);
            return;
        }
        final IMLoginManager login = IMLoginManager.getInstance();
        login.init(AppEnvInitializer.getInstance().getContext(), SDK_APP_ID, ACCOUNT_TYPE);
        login.setLoginCallback(new IMLoginManager.LoginCallback() {
            @Override
            public void onSuccess() {
                login.removeLoginCallback();
                // A leaveRoom or a newer joinRoom during login changes pendingRoom, and then this
                // room is not joined.
                if (room.equals(pendingRoom)) {
                    applyJoin(room);
                }
            }

            @Override
            public void onError(int code, String msg) {
                login.removeLoginCallback();
                // A login failure is reported as this room's result, carrying the login error
                // code.
                roomResult(code, room);
            }
        });
        // With no session the login is a guest login. Otherwise requestUserSig is called with the
        // session id.
        if (null == self) {
            login.guestLogin();
        } else {
            login.requestUserSig(self);
        }
    }

    private void applyJoin(final String room) {
        TIMGroupManager.getInstance().applyJoinGroup(room, "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Logger.warn("join room ", room, ": ", code + " " + desc);
                // A join failure is logged and reported with its error code. roomId and
                // pendingRoom are left unchanged.
                roomResult(code, room);
            }

            @Override
            public void onSuccess() {
                // If the room was left or replaced while the join was in flight, the group is quit
                // again at once and no result is reported.
                if (!room.equals(pendingRoom)) {
                    // 加入途中已离开
                    TIMGroupManager.getInstance().quitGroup(room, null);
                    return;
                }
                // roomId is set before the entry command is sent because send drops every message
                // while roomId is null.
                roomId = room;
                pendingRoom = null;
                roomResult(0, room);
                send(TYPE_TWO, "");
            }
        });
    }

    private void roomResult(int code, String room) {
        if (null != handler) {
            handler.onRoomResult(code, room);
        }
    }

    /** 离开直播间：先告诉其他人，再退群 */
    public void leaveRoom(String room) {
        // pendingRoom is cleared first, which cancels a join still in flight for this room even
        // when nothing has been joined yet.
        if (StringUtils.isEqual(room, pendingRoom)) {
            pendingRoom = null;
        }
        if (null == roomId || !roomId.equals(room)) {
            return;
        }
        // The exit command goes out while roomId is still set, because send needs it. The quit
        // itself is asynchronous, and its failure is only logged.
        send(TYPE_THREE, "");
        roomId = null;
        TIMGroupManager.getInstance().quitGroup(room, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Logger.warn("quit room: ", code + " " + desc);
            }

            @Override
            public void onSuccess() {
            }
        });
        // onLoggedOut fires right away, without waiting for the quit to finish.
        if (null != handler) {
            handler.onLoggedOut();
        }
    }

    public void sendText(String text) {
        send(TYPE_ONE, text);
    }

    public void sendPraise() {
        send(TYPE_FOUR, "");
    }

    /** 动作消息（如主播暂时离开 2、回来 3），观看端交给 ImMessageHandler.ActionListener */
    public void sendAction(int action) {
        // The action number is sent as decimal text. For example, action 2 becomes the text "2"
        // under cmd TYPE_TEN.
        send(TYPE_TEN, String.valueOf(action));
    }

    private void send(int type, String text) {
        if (null == roomId) {
            return;
        }
        AppSession self = AppEnv.getSession();
        TIMCustomElem elem = new TIMCustomElem();
        try {
            // The payload looks like {"cmd":1,"text":"hi","name":...,"avatar":...}. putOpt leaves
            // out name or avatar when the value is null.
            JSONObject data = new JSONObject().put("cmd", type).put("text", text);
            if (null != self) {
                data.putOpt("name", self.getName()).putOpt("avatar", self.getAvatarUrl());
            }
            // The JSON is encoded as UTF-8, matching the decoding in onNewMessages.
            elem.setData(data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            Logger.logException(e);
            return;
        }
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        TIMManager.getInstance().getConversation(TIMConversationType.Group, roomId)
                .sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int code, String desc) {
                        Logger.warn("send to room: ", code + " " + desc);
                    }

                    @Override
                    public void onSuccess(TIMMessage value) {
                    }
                });
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        for (TIMMessage msg : msgs) {
            TIMConversation conversation = msg.getConversation();
            // A message is skipped when there is no handler, when it has no conversation, or when
            // its conversation peer is not the joined room.
            if (null == handler || null == conversation || !StringUtils.isEqual(roomId, conversation.getPeer())) {
                continue;
            }
            // The raw message goes to onMessage first, and then each custom element is parsed as a
            // command.
            handler.onMessage(0, msg);
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem elem = msg.getElement(i);
                if (!(elem instanceof TIMCustomElem)) {
                    continue;
                }
                try {
                    JSONObject data = new JSONObject(new String(((TIMCustomElem) elem).getData(), StandardCharsets.UTF_8));
                    ContactItem contact = new ContactItem();
                    contact.setId(msg.getSender());
                    // A missing name falls back to the sender id and a missing avatar stays null.
                    // A missing cmd reads as 0 and missing text as an empty string.
                    contact.setName(data.optString("name", msg.getSender()));
                    contact.setAvatar(data.optString("avatar", null));
                    handler.onCommand(data.optInt("cmd"), contact, data.optString("text"));
                } catch (JSONException e) {
                    // A malformed element is logged and skipped, and the remaining elements of the
                    // same message are still handled.
                    Logger.logException(e);
                }
            }
        }
        return false;
    }

    /** 离开直播间并不再交付消息 */
    public void release() {
        // leaveRoom runs before the handler is cleared, so the listener still receives the exit
        // and onLoggedOut.
        if (null != roomId) {
            leaveRoom(roomId);
        }
        pendingRoom = null;
        setHandler(null);
    }
}

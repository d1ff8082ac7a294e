// Stand-in for the Tencent IM SDK 2.x (com.tencent.TIM*, not on Maven Central), written from the
// app's callers; live-room group messages travel through the backend stand-in (stubs/server).
package com.tencent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;

/** 会话：本替身只有群会话（直播间） */
public class TIMConversation {

    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** 发到群里的其他成员（发送者自己收不到） */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> callback) {
        // C2C conversations, which the real SDK can send to, fail here with ERR_INVALID_PARAM
        // through the callback on the main thread.
        if (type != TIMConversationType.Group) {
            RoomRelay.fail(callback, TIMManager.ERR_INVALID_PARAM, "only group conversations are supported");
            return;
        }
        final JSONArray elems = new JSONArray();
        for (int i = 0; i < msg.getElementCount(); i++) {
            TIMElem e = msg.getElement(i);
            // Only custom elements are carried to the room; any other element in the message is
            // dropped without error, unlike the real SDK, which sends every element.
            if (e instanceof TIMCustomElem) {
                elems.put(Base64.getEncoder().encodeToString(((TIMCustomElem) e).getData()));
            }
        }
        RoomRelay.run("LIVE_ROOM_SEND", body -> body.put("room", peer).put("elems", elems), reply -> {
            msg.sender = TIMManager.getInstance().getLoginUser();
            msg.conversation = this;
            msg.timestamp = reply.optLong("time") / 1000;
            return msg;
        }, callback);
    }

    static TIMMessage fromJson(JSONObject item) throws JSONException {
        TIMMessage msg = new TIMMessage();
        msg.sender = item.optString("from");
        msg.conversation = new TIMConversation(TIMConversationType.Group, item.optString("room"));
        msg.timestamp = item.optLong("time") / 1000;
        JSONArray elems = item.optJSONArray("elems");
        for (int i = 0; elems != null && i < elems.length(); i++) {
            TIMCustomElem elem = new TIMCustomElem();
            elem.setData(Base64.getDecoder().decode(elems.getString(i)));
            msg.addElement(elem);
        }
        return msg;
    }
}

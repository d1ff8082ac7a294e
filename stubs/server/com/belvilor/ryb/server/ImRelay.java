/*
 * Backend stand-in (stubs/server), not part of the app: the IM relay that the EaseMob stand-in
 * (stubs/easemob) talks to. A user logs in with its IM account (its userId; the password is the
 * last six characters of the userId, the rule the app logs in with), posts messages for a user or
 * a class group and fetches what is pending for it. A second login of the same user makes the
 * older session fail with "conflict"; a user no longer in the store fails with "removed".
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public final class ImRelay {

    /** 结果码（与 IM 端的 EMError 一致）：密码错误、对方不存在、账号在别处登录、账号已删除、不在群内 */
    static final int WRONG_PASSWORD = -1005, NO_SUCH_USER = -1006, CONFLICT = -1014, USER_REMOVED = -1023,
            NOT_IN_GROUP = -2000;

    private ImRelay() {
    }

    static void register(Map<String, Handler> h) {
        h.put("IM_LOGIN", ImRelay::login);
        h.put("IM_LOGOUT", ImRelay::logout);
        h.put("IM_SEND", ImRelay::send);
        h.put("IM_FETCH", ImRelay::fetch);
        h.put("IM_ACK", ImRelay::ack);
    }

    /** 服务端给某用户发一条 cmd 消息（action + params），该用户下次取消息时收到 */
    public static void postCmd(Store store, String user, String action, JSONObject params) throws JSONException {
        deliver(store, user, new JSONObject().put("kind", "msg").put("id", store.newId("cmd"))
                .put("from", "admin").put("to", user).put("chatType", "Chat").put("type", "CMD")
                .put("action", action).put("params", params).put("time", System.currentTimeMillis()));
    }

    private static JSONObject login(Call c) throws Fail, JSONException {
        String user = c.need("user");
        if (c.store.account(user) == null || user.length() <= 6
                || !user.substring(user.length() - 6).equals(c.str("password"))) {
            throw new Fail(WRONG_PASSWORD, "用户名或密码错误");
        }
        String token = c.store.hex(16);
        c.store.table("imSessions", "user").put(new JSONObject().put("user", user).put("token", token));
        JSONArray groups = new JSONArray();
        for (JSONObject g : c.store.table("groups").rows()) {
            if (Store.strings(g.optJSONArray("members")).contains(user)) {
                groups.put(new JSONObject().put("groupId", g.optString("imGroupId")).put("groupName", g.optString("name")));
            }
        }
        return new JSONObject().put("token", token).put("groups", groups);
    }

    private static JSONObject logout(Call c) throws Fail {
        c.store.table("imSessions", "user").remove(session(c));
        return new JSONObject();
    }

    /** 单聊投给对方，群聊投给群里除发送者外的每个成员 */
    private static JSONObject send(Call c) throws Fail, JSONException {
        String user = session(c);
        JSONObject msg = c.body.optJSONObject("msg");
        if (msg == null || msg.optString("id").isEmpty() || msg.optString("to").isEmpty()) {
            throw new Fail(Server.BAD_REQUEST, "消息格式错误");
        }
        long time = System.currentTimeMillis();
        msg.put("kind", "msg").put("from", user).put("time", time);
        String to = msg.optString("to");
        if ("GroupChat".equals(msg.optString("chatType"))) {
            JSONObject group = group(c.store, to);
            List<String> members = group == null ? null : Store.strings(group.optJSONArray("members"));
            if (members == null || !members.contains(user)) {
                throw new Fail(NOT_IN_GROUP, "你已不在该群中");
            }
            for (String member : members) {
                if (!member.equals(user)) {
                    deliver(c.store, member, new JSONObject(msg.toString()));
                }
            }
        } else {
            if (c.store.account(to) == null) {
                throw new Fail(NO_SUCH_USER, "对方账号不存在");
            }
            deliver(c.store, to, msg);
        }
        return new JSONObject().put("time", time);
    }

    /**
     * 取走待收的消息与回执；取到的单聊消息给发送者回一个送达回执。known 是端上记得的群，
     * 其中已不含本人的列在 removed，已不存在的列在 destroyed。
     */
    private static JSONObject fetch(Call c) throws Fail, JSONException {
        String user = session(c);
        JSONObject box = c.store.table("imInbox", "user").get(user);
        JSONArray items = box == null ? new JSONArray() : box.optJSONArray("items");
        c.store.table("imInbox", "user").remove(user);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if ("msg".equals(item.optString("kind")) && "Chat".equals(item.optString("chatType"))
                    && !"CMD".equals(item.optString("type"))) {
                deliver(c.store, item.optString("from"),
                        new JSONObject().put("kind", "delivered").put("id", item.optString("id")));
            }
        }
        JSONArray removed = new JSONArray(), destroyed = new JSONArray();
        JSONArray known = c.body.optJSONArray("known");
        for (int i = 0; known != null && i < known.length(); i++) {
            JSONObject group = group(c.store, known.optString(i));
            if (group == null) {
                destroyed.put(known.optString(i));
            } else if (!Store.strings(group.optJSONArray("members")).contains(user)) {
                removed.put(known.optString(i));
            }
        }
        return new JSONObject().put("items", items).put("removed", removed).put("destroyed", destroyed);
    }

    /** 已读回执：告诉消息的发送者 */
    private static JSONObject ack(Call c) throws Fail, JSONException {
        session(c);
        deliver(c.store, c.need("to"), new JSONObject().put("kind", "read").put("id", c.need("id")));
        return new JSONObject();
    }

    /** 核对会话，返回用户 id */
    private static String session(Call c) throws Fail {
        String user = c.need("user");
        if (c.store.account(user) == null) {
            throw new Fail(USER_REMOVED, "账号已被删除");
        }
        JSONObject s = c.store.table("imSessions", "user").get(user);
        if (s == null || !s.optString("token").equals(c.str("token"))) {
            throw new Fail(CONFLICT, "账号已在其他设备登录");
        }
        return user;
    }

    private static JSONObject group(Store store, String imGroupId) {
        for (JSONObject g : store.table("groups").rows()) {
            if (g.optString("imGroupId").equals(imGroupId)) {
                return g;
            }
        }
        return null;
    }

    /**
     * Items only wait in this inbox until the recipient polls with IM_FETCH, which then empties
     * it; nothing is pushed, unlike EaseMob's servers, which deliver messages to an online client
     * over its open connection.
     */
    private static void deliver(Store store, String user, JSONObject item) throws JSONException {
        Store.Table inbox = store.table("imInbox", "user");
        JSONObject box = inbox.get(user);
        if (box == null) {
            box = inbox.put(new JSONObject().put("user", user).put("items", new JSONArray()));
        }
        box.getJSONArray("items").put(item);
    }
}

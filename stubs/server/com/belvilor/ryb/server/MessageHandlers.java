/*
 * Backend stand-in (stubs/server), not part of the app: personal messages (消息 tab rows 互动 52 and
 * 提醒 54). A message is written when someone else comments on, replies to or praises a user's
 * content or comment (hooks in SocialHandlers), or when a new post relates a parent's child
 * (studentList, hook in KindergartenHandlers.post); the list filters by kind and the read receipt
 * marks messages read and clears the row's unread count. Each message is also pushed (PushQueue) to
 * the user it is written for.
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MessageHandlers {

    /** 消息类型（PersonalMessage.TYPE_*）：1 提到孩子，2 评论，3 回复，4 点赞 */
    static final int AT = 1, COMMENT = 2, REPLY = 3, PRAISE = 4;

    /** 每条消息同时推给收件人，fid 按类型：点赞 51，评论 52，回复 53，提到 54（下标为 type） */
    private static final int[] PUSH_FID = {0, 54, 52, 53, 51};

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** 各功能的内容表与主键（KindergartenHandlers 里的表） */
    private static final Object[][] CONTENT_TABLES = {
            {KindergartenHandlers.NOTICE, "notices", "noticeId"},
            {KindergartenHandlers.TASK, "tasks", "taskId"},
            {KindergartenHandlers.GROWTH, "growRecords", "growRecordId"},
            {KindergartenHandlers.MOMENT, "moments", "contentId"},
            {KindergartenHandlers.COMPLETION, "completions", "completeId"},
    };

    private MessageHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_PERSONAL_MESSAGES", MessageHandlers::list);
        h.put("MSG_PERSONAL_MESSAGES_BEEN_READED", MessageHandlers::read);
    }

    /** 请求的 type：0 全部，1 只要提到，其他为评论、回复、点赞 */
    private static boolean ofKind(JSONObject msg, int kind) {
        return kind == 0 || (kind == AT) == (msg.optInt("type") == AT);
    }

    /** 消息所在的消息页行：提到为互动 52，其余为提醒 54 */
    private static int row(JSONObject msg) {
        return msg.optInt("type") == AT ? 52 : 54;
    }

    private static List<JSONObject> mine(Call c, int kind) throws Fail {
        String me = c.account().optString("userId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject m : c.store.table("personalMsgs", "msgId").rows()) {
            if (m.optString("toUserId").equals(me) && ofKind(m, kind)) {
                rows.add(m);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    private static JSONObject list(Call c) throws Fail, JSONException {
        return c.page(mine(c, c.body.optInt("type")), "msgId", "personalMsgList");
    }

    /** 已读回执：带 msgId 时只标这一条，否则标该类的全部 */
    private static JSONObject read(Call c) throws Fail, JSONException {
        String msgId = c.str("msgId");
        for (JSONObject m : mine(c, msgId.isEmpty() ? c.body.optInt("type") : 0)) {
            if ((msgId.isEmpty() || msgId.equals(m.optString("msgId"))) && m.optInt("readFlag") == 0) {
                m.put("readFlag", 1).put("readTime", LocalDateTime.now().format(TIME));
                c.store.markRead(m.optString("toUserId"), row(m), m.optString("msgId"));
            }
        }
        return new JSONObject();
    }

    /** 内容的发布人，内容不在时为空 */
    private static String ownerOf(Store s, int functionId, String contentId) {
        for (Object[] t : CONTENT_TABLES) {
            if ((int) t[0] == functionId) {
                JSONObject row = s.table((String) t[1], (String) t[2]).get(contentId);
                return row == null ? "" : row.optString("userId");
            }
        }
        return "";
    }

    /** 评论或点赞行写入后调用：回复给被回复的人，评论、点赞给内容的发布人 */
    static void onSocial(Store s, JSONObject row) throws JSONException {
        int type = row.has("praiseId") ? PRAISE : row.has("pId") ? REPLY : COMMENT;
        String to = type == REPLY ? row.optString("pUserId")
                : ownerOf(s, row.optInt("functionId"), row.optString("contentId"));
        send(s, row, type, to, row.optString("content"));
    }

    /** 新发布的内容关联了孩子（studentList）时，给这些孩子的家长各发一条提到 */
    static void onPost(Store s, JSONObject row, String idKey) throws JSONException {
        JSONArray students = row.optJSONArray("studentList");
        Set<String> parents = new LinkedHashSet<>();
        for (JSONObject acc : s.table("accounts").rows()) {
            for (int i = 0; students != null && i < students.length(); i++) {
                JSONObject st = students.optJSONObject(i);
                if (st != null && s.relationType(acc, st.optString("studentId")) != 0) {
                    parents.add(acc.optString("userId"));
                }
            }
        }
        JSONObject event = new JSONObject(row, new String[]{"userId", "userName", "userAvatar", "functionId"})
                .put("contentId", row.optString(idKey));
        for (String parent : parents) {
            send(s, event, AT, parent, "");
        }
    }

    /** event 带发起人、功能与内容 id；评论、回复消息的 id 就是评论的 id（回复按钮拿它回复）；发给自己或找不到人时不发 */
    private static void send(Store s, JSONObject event, int type, String to, String content) throws JSONException {
        if (to.isEmpty() || to.equals(event.optString("userId"))) {
            return;
        }
        JSONObject msg = new JSONObject(event, new String[]{"userId", "userName", "userAvatar", "functionId",
                "contentId"}).put("msgId", event.has("commentId") ? event.optString("commentId") : s.newId("pm"))
                .put("toUserId", to).put("type", type)
                .put("content", content).put("postTime", LocalDateTime.now().format(TIME)).put("readFlag", 0);
        s.table("personalMsgs", "msgId").put(msg);
        s.markUnread(to, row(msg), msg.optString("msgId"));
        PushQueue.enqueue(s, to, new JSONObject().put("type", 1).put("fid", PUSH_FID[type])
                .put("cid", msg.optString("contentId")).put("title", msg.optString("userName"))
                .put("content", content).put("time", msg.optString("postTime")));
    }
}

/*
 * Backend stand-in (stubs/server), not part of the app: handlers for comments, praise, share
 * counts, points and daily sign-in, user / group detail, the cloud album and text translation.
 * Content handlers call decorate(...) so that a content row carries its live comment, praise and
 * share counts.
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class SocialHandlers {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** 积分任务：taskId、名称、类型（1 新手，2 每日）、每次积分、次数上限、说明 */
    private static final Object[][] TASKS = {
            {"2", "发表评论", 2, 2, 3, "评论班级动态、成长记录等内容，每天最多3次"},
            {"3", "点赞", 2, 1, 5, "给喜欢的内容点赞，每天最多5次"},
            {"4", "分享内容", 2, 2, 3, "把内容分享到微信、QQ，每天最多3次"},
            {"5", "第一次评论", 1, 10, 1, "第一次发表评论"},
            {"6", "第一次分享", 1, 10, 1, "第一次分享内容"},
    };

    /** 聊天常用语对照（中 → 英），翻译按它逐段替换 */
    private static final Map<String, String> GLOSSARY = new LinkedHashMap<>();

    static {
        String[] pairs = {"老师好", "Hello, teacher", "谢谢老师", "Thank you, teacher", "谢谢", "Thank you",
                "你好", "Hello", "好的", "OK", "收到", "Got it", "孩子", "the child", "今天", "today",
                "明天", "tomorrow", "请假", "ask for leave", "生病", "is sick", "发烧", "has a fever",
                "接孩子", "pick up the child", "放学", "after school", "几点", "what time", "吃饭", "eat",
                "午睡", "nap", "家长会", "parent meeting", "作业", "homework", "再见", "Goodbye"};
        for (int i = 0; i < pairs.length; i += 2) {
            GLOSSARY.put(pairs[i], pairs[i + 1]);
        }
    }

    private SocialHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_COMMENT_DETAIL", SocialHandlers::commentList);
        h.put("MSG_COMMENT_POST", SocialHandlers::commentPost);
        h.put("MSG_COMMENT_DEL", SocialHandlers::commentDelete);
        h.put("MSG_PRAISE_SET", SocialHandlers::praiseSet);
        h.put("MSG_PRAISE_DETAIL", SocialHandlers::praiseList);
        h.put("MSG_SHARE_NOTIFY", SocialHandlers::shareNotify);
        h.put("MSG_POINT_SIGNIN_QRY", SocialHandlers::signInQuery);
        h.put("MSG_POINT_SIGNIN_POST", SocialHandlers::signIn);
        h.put("MSG_POINTS_TASK_LIST", SocialHandlers::taskList);
        h.put("MSG_USER_DETAIL", SocialHandlers::userDetail);
        h.put("MSG_GROUP_DETAIL", SocialHandlers::groupDetail);
        h.put("MSG_MEMBER_LIST", SocialHandlers::memberList);
        h.put("MSG_RES_LIST_FAMILY", SocialHandlers::resList);
        h.put("MSG_RES_LIST_PERSON", SocialHandlers::resList);
        h.put("MSG_TRANSLATE", SocialHandlers::translate);
    }

    /** 给内容行写上实时的评论数、最新两条评论、点赞数、本人是否点赞、分享数与分享页地址（指向本服务） */
    static void decorate(Store s, String viewerId, int functionId, String contentId, JSONObject row)
            throws JSONException {
        List<JSONObject> comments = ofContent(s.table("comments", "commentId"), functionId, contentId);
        List<JSONObject> praises = ofContent(s.table("praises", "praiseId"), functionId, contentId);
        JSONObject share = s.table("shares", "key").get(functionId + "/" + contentId);
        boolean praised = false;
        for (JSONObject p : praises) {
            praised |= p.optString("userId").equals(viewerId);
        }
        row.put("commentCount", comments.size())
                .put("commentList", new JSONArray(comments.subList(0, Math.min(2, comments.size()))))
                .put("praiseCount", praises.size()).put("isPraised", praised ? 1 : 0)
                .put("shareCount", share == null ? 0 : share.optInt("count"))
                .put("shareUrl", s.baseUrl + "/share/" + functionId + "/" + contentId);
    }

    /** 某内容的行（评论、点赞），新的在前；功能号 0（直播评论列表这样发）为该内容在各功能下的行 */
    private static List<JSONObject> ofContent(Store.Table t, int functionId, String contentId) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : t.rows()) {
            if ((functionId == 0 || r.optInt("functionId") == functionId) && r.optString("contentId").equals(contentId)) {
                rows.add(r);
            }
        }
        Collections.reverse(rows);
        return rows;
    }

    private static JSONObject author(JSONObject row, JSONObject acc) throws JSONException {
        return row.put("userId", acc.optString("userId")).put("userName", acc.optString("userName"))
                .put("userAvatar", acc.optString("userAvatar"));
    }

    // ---- 评论 ----

    private static JSONObject commentList(Call c) throws Fail, JSONException {
        c.account();
        return c.page(ofContent(c.store.table("comments", "commentId"), c.body.optInt("functionId"),
                c.need("contentId")), "commentId", "commentList");
    }

    /** 发表评论或回复（pId 为被回复的评论），作者总是调用者 */
    private static JSONObject commentPost(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        String text = c.str("content").trim();
        if (text.isEmpty()) {
            throw new Fail(Server.BAD_REQUEST, "评论内容不能为空");
        }
        Store.Table comments = c.store.table("comments", "commentId");
        JSONObject row = author(new JSONObject(), me).put("commentId", c.store.newId("cm"))
                .put("functionId", c.body.optInt("functionId")).put("contentId", c.need("contentId"))
                .put("content", text).put("commentTime", LocalDateTime.now().format(TIME));
        if (!c.str("pId").isEmpty()) {
            JSONObject parent = comments.get(c.str("pId"));
            if (parent == null) {
                throw new Fail(LiveHandlers.CONTENT_DELETED, "该评论已被删除");
            }
            row.put("pId", parent.optString("commentId")).put("pContent", parent.optString("content"))
                    .put("pUserId", parent.optString("userId")).put("pUserName", parent.optString("userName"))
                    .put("pUserAvatar", parent.optString("userAvatar"));
        }
        comments.put(row);
        MessageHandlers.onSocial(c.store, row);
        award(c.store, me, "2");
        award(c.store, me, "5");
        return row;
    }

    private static JSONObject commentDelete(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        Store.Table comments = c.store.table("comments", "commentId");
        JSONObject row = comments.get(c.need("commentId"));
        if (row == null) {
            throw new Fail(LiveHandlers.CONTENT_DELETED, "该评论已被删除");
        }
        if (!row.optString("userId").equals(me.optString("userId"))) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "只能删除自己的评论");
        }
        comments.remove(row.optString("commentId"));
        return new JSONObject();
    }

    // ---- 点赞、分享 ----

    /** type 0 点赞，1 取消；应答本人的点赞 id 与点赞总数 */
    private static JSONObject praiseSet(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        int functionId = c.body.optInt("functionId");
        String contentId = c.need("contentId");
        Store.Table praises = c.store.table("praises", "praiseId");
        JSONObject mine = null;
        for (JSONObject p : ofContent(praises, functionId, contentId)) {
            if (p.optString("userId").equals(me.optString("userId"))) {
                mine = p;
            }
        }
        if (c.body.optInt("type") == 0 && mine == null) {
            mine = praises.put(author(new JSONObject(), me).put("praiseId", c.store.newId("pr"))
                    .put("functionId", functionId).put("contentId", contentId)
                    .put("praiseTime", LocalDateTime.now().format(TIME)));
            MessageHandlers.onSocial(c.store, mine);
            award(c.store, me, "3");
        } else if (c.body.optInt("type") == 1 && mine != null) {
            praises.remove(mine.optString("praiseId"));
            mine = null;
        }
        return new JSONObject().put("praiseId", mine == null ? "" : mine.optString("praiseId"))
                .put("praiseCount", ofContent(praises, functionId, contentId).size());
    }

    private static JSONObject praiseList(Call c) throws Fail, JSONException {
        c.account();
        return c.page(ofContent(c.store.table("praises", "praiseId"), c.body.optInt("functionId"),
                c.need("contentId")), "praiseId", "praiseList");
    }

    private static JSONObject shareNotify(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        String key = c.body.optInt("functionId") + "/" + c.need("contentId");
        Store.Table shares = c.store.table("shares", "key");
        JSONObject row = shares.get(key);
        if (row == null) {
            row = shares.put(new JSONObject().put("key", key).put("count", 0));
        }
        row.put("count", row.optInt("count") + 1);
        award(c.store, me, "4");
        award(c.store, me, "6");
        return new JSONObject().put("shareCount", row.optInt("count"));
    }

    // ---- 积分与签到 ----

    private static JSONObject wallet(Store s, JSONObject acc) throws JSONException {
        Store.Table t = s.table("points", "userId");
        JSONObject w = t.get(acc.optString("userId"));
        return w != null ? w : t.put(new JSONObject().put("userId", acc.optString("userId")).put("points", 0)
                .put("signDates", new JSONArray()).put("ledger", new JSONArray()));
    }

    /** 任务完成次数：每日任务数今天的，新手任务数全部的 */
    private static int done(JSONObject wallet, Object[] task) {
        JSONArray ledger = wallet.optJSONArray("ledger");
        String today = LocalDate.now().toString();
        int n = 0;
        for (int i = 0; i < ledger.length(); i++) {
            JSONObject e = ledger.optJSONObject(i);
            if (e.optString("taskId").equals(task[0]) && ((int) task[2] == 1 || e.optString("date").equals(today))) {
                n++;
            }
        }
        return n;
    }

    /** 完成一次任务：未到次数上限时记账并加积分 */
    private static void award(Store s, JSONObject acc, String taskId) throws JSONException {
        JSONObject w = wallet(s, acc);
        for (Object[] task : TASKS) {
            if (task[0].equals(taskId) && done(w, task) < (int) task[4]) {
                w.getJSONArray("ledger").put(new JSONObject().put("taskId", taskId).put("date", LocalDate.now().toString()));
                w.put("points", w.optInt("points") + (int) task[3]);
            }
        }
    }

    /** 截至 day 的连续签到天数 */
    private static int streak(JSONObject wallet, LocalDate day) {
        List<String> dates = Store.strings(wallet.optJSONArray("signDates"));
        int n = 0;
        while (dates.contains(day.minusDays(n).toString())) {
            n++;
        }
        return n;
    }

    /** 连续第 n 天签到的积分：5 起，每天加 1，最多 10 */
    private static int signPoints(int n) {
        return 4 + Math.min(Math.max(n, 1), 6);
    }

    /** 今天是否已签到（用户信息的 signInStatus） */
    static boolean signedToday(Store s, JSONObject acc) throws JSONException {
        return Store.strings(wallet(s, acc).optJSONArray("signDates")).contains(LocalDate.now().toString());
    }

    private static int continueDays(JSONObject w) {
        LocalDate today = LocalDate.now();
        return Math.max(streak(w, today), streak(w, today.minusDays(1)));
    }

    /** 昨天起 7 天的签到情况（seq 0 昨天，1 今天），未来几天按连续签到预计积分 */
    private static JSONObject signInQuery(Call c) throws Fail, JSONException {
        JSONObject w = wallet(c.store, c.account());
        LocalDate yesterday = LocalDate.now().minusDays(1);
        int base = streak(w, yesterday);
        JSONArray list = new JSONArray();
        for (int seq = 0; seq < 7; seq++) {
            LocalDate day = yesterday.plusDays(seq);
            boolean signed = Store.strings(w.optJSONArray("signDates")).contains(day.toString());
            list.put(new JSONObject().put("signInId", day.toString()).put("signInDate", day.toString())
                    .put("signInSeq", seq).put("signInStatus", signed ? 1 : 0).put("pointGet", signPoints(base + seq)));
        }
        return new JSONObject().put("points", w.optInt("points")).put("continueDays", continueDays(w))
                .put("signInList", list).put("pointRuleUrl", c.store.baseUrl + "/static/point-rules.html")
                .put("signInRuleUrl", c.store.baseUrl + "/static/sign-in-rules.html");
    }

    private static JSONObject signIn(Call c) throws Fail, JSONException {
        JSONObject w = wallet(c.store, c.account());
        String today = LocalDate.now().toString();
        if (Store.strings(w.optJSONArray("signDates")).contains(today)) {
            throw new Fail(Server.BAD_REQUEST, "今天已经签到过了");
        }
        w.getJSONArray("signDates").put(today);
        int got = signPoints(streak(w, LocalDate.now()));
        w.put("points", w.optInt("points") + got);
        return new JSONObject().put("signInDate", today).put("pointGet", got).put("points", w.optInt("points"))
                .put("continueDays", continueDays(w));
    }

    private static JSONObject taskList(Call c) throws Fail, JSONException {
        JSONObject w = wallet(c.store, c.account());
        List<JSONObject> rows = new ArrayList<>();
        for (Object[] task : TASKS) {
            int n = done(w, task);
            rows.add(new JSONObject().put("taskId", task[0]).put("taskName", task[1]).put("taskDesc", task[5])
                    .put("taskType", task[2]).put("pointGet", task[3]).put("maxPoint", (int) task[3] * (int) task[4])
                    .put("completeNum", n).put("totalNum", task[4]).put("status", n >= (int) task[4] ? 1 : 0));
        }
        return c.page(rows, "taskId", "taskList");
    }

    // ---- 用户、群 ----

    /** 同园用户的明细；备注为家长的孩子或老师所带的班 */
    private static JSONObject userDetail(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        JSONObject user = c.store.account(c.need("userId"));
        if (user == null || !user.optString("schoolId").equals(me.optString("schoolId"))) {
            throw new Fail(Server.BAD_REQUEST, "用户不存在");
        }
        List<String> names = new ArrayList<>();
        if (Store.isParent(user)) {
            for (JSONObject s : c.store.childrenOf(user)) {
                names.add(s.optString("studentName") + "的家长");
            }
        } else {
            for (String id : c.store.classIdsOf(user)) {
                names.add(c.store.table("classes").get(id).optString("className"));
            }
        }
        return c.store.userJson(user).put("avatarHD", user.optString("userAvatar")).put("remark", String.join("、", names));
    }

    private static JSONObject group(Call c) throws Fail {
        JSONObject g = c.store.table("groups").get(c.need("groupId"));
        if (g == null || !Store.strings(g.optJSONArray("members")).contains(c.account().optString("userId"))) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "您不在该群中");
        }
        return g;
    }

    private static JSONArray members(Call c, JSONObject g) throws JSONException {
        JSONArray list = new JSONArray();
        for (String id : Store.strings(g.optJSONArray("members"))) {
            JSONObject acc = c.store.account(id);
            if (acc != null) {
                list.put(c.store.userJson(acc));
            }
        }
        return list;
    }

    private static JSONObject groupDetail(Call c) throws Fail, JSONException {
        JSONObject g = group(c);
        JSONArray members = members(c, g);
        return new JSONObject(g, new String[]{"name", "imGroupId", "desc", "createDate", "type", "sort"})
                .put("aid", g.optString("groupId")).put("memberCount", members.length()).put("memberList", members);
    }

    private static JSONObject memberList(Call c) throws Fail, JSONException {
        return new JSONObject().put("memberList", members(c, group(c)));
    }

    // ---- 云相册 ----

    /**
     * 资源列表（新的在前）：家长按孩子（孩子的家长上传的、或内容里关联了该孩子的 studentIds），
     * 其他账号为自己上传的；按 resType 过滤
     */
    private static JSONObject resList(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        boolean family = "MSG_RES_LIST_FAMILY".equals(c.msgType);
        String studentId = c.str("studentId");
        Set<String> owners = new HashSet<>();
        if (family) {
            if (c.store.relationType(me, studentId) == 0) {
                throw new Fail(Store.FUNC_AUTH_FAIL, "只能查看自己孩子的相册");
            }
            for (JSONObject acc : c.store.table("accounts").rows()) {
                if (c.store.relationType(acc, studentId) != 0) {
                    owners.add(acc.optString("userId"));
                }
            }
        } else {
            owners.add(me.optString("userId"));
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : c.store.table("resources", "resId").rows()) {
            if (r.optInt("resType") == c.body.optInt("resType") && (owners.contains(r.optString("userId"))
                    || family && Store.strings(r.optJSONArray("studentIds")).contains(studentId))) {
                rows.add(r);
            }
        }
        Collections.reverse(rows);
        return c.page(rows, "resId", "resList");
    }

    // ---- 翻译 ----

    /** 含中文时译成英文，否则译成中文；按常用语对照逐段替换，一处都对不上时失败 */
    private static JSONObject translate(Call c) throws Fail, JSONException {
        c.account();
        String text = c.need("text");
        boolean toEnglish = text.codePoints().anyMatch(cp -> Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN);
        List<Map.Entry<String, String>> entries = new ArrayList<>(GLOSSARY.entrySet());
        entries.sort((a, b) -> (toEnglish ? b.getKey() : b.getValue()).length() - (toEnglish ? a.getKey() : a.getValue()).length());
        String out = toEnglish ? text.replace("，", ", ").replace("。", ". ").replace("？", "? ").replace("！", "! ") : text;
        for (Map.Entry<String, String> e : entries) {
            out = toEnglish ? out.replace(e.getKey(), " " + e.getValue() + " ")
                    : out.replaceAll("(?i)\\b" + java.util.regex.Pattern.quote(e.getValue()) + "\\b", e.getKey());
        }
        if (out.replaceAll("[,.?! ]", "").equals(text.replaceAll("[，。？！,.?! ]", ""))) {
            throw new Fail(Server.BAD_REQUEST, "暂不支持翻译该内容");
        }
        return new JSONObject().put("text", out.trim().replaceAll(" {2,}", " ").replaceAll(" ([,.!?，。！？])", "$1"));
    }
}

/*
 * Backend stand-in (stubs/server), not part of the app: handlers for the kindergarten features —
 * notices (function 1), class moments (33) and the home feed, growth records (32), parentage tasks
 * (30) and their completions (44). What is posted is listed, details come by id, deletes remove,
 * notice read flags change the counts; lists page by last id and page size. A new notice is pushed
 * (PushQueue) to each parent it is sent to.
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
import java.util.List;
import java.util.Map;
import java.util.Set;

final class KindergartenHandlers {

    /** 内容已删除（端上 1139） */
    static final int DELETED = 1139;

    static final int NOTICE = 1, TASK = 30, GROWTH = 32, MOMENT = 33, COMPLETION = 44;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private KindergartenHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_NOTICE_POST", KindergartenHandlers::noticePost);
        h.put("MSG_NOTICE_LIST", KindergartenHandlers::noticeList);
        h.put("MSG_NOTICE_DETAIL", c -> noticeOut(c, row(c, "notices", "noticeId", c.need("contentId"))));
        h.put("MSG_NOTICE_DEL", KindergartenHandlers::noticeDelete);
        h.put("MSG_NOTICE_READ_SET", KindergartenHandlers::noticeRead);
        h.put("MSG_NOTICE_READ_STAT", KindergartenHandlers::noticeReadStat);

        h.put("MSG_CLASS_DYNAMIC_POST", c -> post(c, MOMENT, "moments", "contentId", "dynId"));
        h.put("MSG_CLASS_DYNAMIC_MOD", c -> post(c, MOMENT, "moments", "contentId", "dynId"));
        h.put("MSG_CLASS_DYNAMIC_DETAIL", c -> detail(c, MOMENT, "moments", "contentId"));
        h.put("MSG_CLASS_DYNAMIC_DEL", c -> c.store.table("lives", "resourceId").get(c.str("dynId")) != null
                ? LiveHandlers.deleteRecord(c) : delete(c, MOMENT, "moments", "contentId", "dynId"));
        h.put("MSG_CLASS_DYNAMIC_LIST", KindergartenHandlers::feed);

        h.put("MSG_GROW_RECORD_POST", c -> post(c, GROWTH, "growRecords", "growRecordId", "growRecordId"));
        h.put("MSG_GROW_RECORD_MOD", c -> post(c, GROWTH, "growRecords", "growRecordId", "growRecordId"));
        h.put("MSG_GROW_RECORD_DETAIL", c -> detail(c, GROWTH, "growRecords", "growRecordId"));
        h.put("MSG_GROW_RECORD_DEL", c -> delete(c, GROWTH, "growRecords", "growRecordId", "growRecordId"));
        h.put("MSG_GROW_RECORD_LIST", KindergartenHandlers::growList);

        h.put("MSG_PARENTAGE_TASK_POST", c -> post(c, TASK, "tasks", "taskId", "taskId"));
        h.put("MSG_PARENTAGE_TASK_MOD", c -> post(c, TASK, "tasks", "taskId", "taskId"));
        h.put("MSG_PARENTAGE_TASK_DETAIL", c -> detail(c, TASK, "tasks", "taskId"));
        h.put("MSG_PARENTAGE_TASK_DEL", c -> delete(c, TASK, "tasks", "taskId", "taskId"));
        h.put("MSG_PARENTAGE_TASK_LIST", c -> list(c, TASK, "tasks", "taskId", "parentageTaskList", null));

        h.put("MSG_PARENTAGE_COMPLETION_POST", c -> post(c, COMPLETION, "completions", "completeId", "completeId"));
        h.put("MSG_PARENTAGE_COMPLETION_MOD", c -> post(c, COMPLETION, "completions", "completeId", "completeId"));
        h.put("MSG_PARENTAGE_COMPLETION_DETAIL", c -> detail(c, COMPLETION, "completions", "completeId"));
        h.put("MSG_PARENTAGE_COMPLETION_DEL", c -> delete(c, COMPLETION, "completions", "completeId", "completeId"));
        h.put("MSG_PARENTAGE_COMPLETION_LIST",
                c -> list(c, COMPLETION, "completions", "completeId", "completionList", c.str("contentId")));

        h.put("MSG_GET_FAMILY_MEMBER_LIST", KindergartenHandlers::familyList);
        h.put("MSG_CHECK_FAMILY_MEMBER", c -> {
            checkInvite(c);
            return new JSONObject();
        });
        h.put("MSG_INVITE_FAMILY_MEMBER", KindergartenHandlers::familyInvite);
        h.put("MSG_MOD_FAMILY_MEMBER", KindergartenHandlers::familyModify);
        h.put("MSG_DEL_FAMILY_MEMBER", KindergartenHandlers::familyDelete);
        h.put("MSG_GET_SEND_MEMBER_SMS", c -> new JSONObject().put("content", c.str("studentName")
                + "的家人邀请您加入家园共育，请用本手机号登录。"));

        h.put("MSG_CLASS_ALBUM_LIST", KindergartenHandlers::albumDays);
        h.put("MSG_CLASS_ALBUM_DETAIL", KindergartenHandlers::albumDay);
    }

    // ---- 家庭成员：孩子的家长账号，关系记在账号的 children 里 ----

    private static JSONObject familyList(Call c) throws Fail, JSONException {
        c.account();
        String studentId = c.need("studentId");
        JSONArray list = new JSONArray();
        for (JSONObject acc : c.store.table("accounts").rows()) {
            JSONObject rel = relation(acc, studentId);
            if (rel != null) {
                list.put(new JSONObject().put("userId", acc.optString("userId"))
                        .put("userName", acc.optString("userName")).put("avatar", acc.optString("userAvatar"))
                        .put("sex", acc.optInt("sex")).put("mobile", acc.optString("mobile"))
                        .put("relationType", rel.optInt("relationType"))
                        .putOpt("relationName", rel.optString("relationName", null))
                        .putOpt("lastAccessTime", acc.optString("lastAccessTime", null)));
            }
        }
        return new JSONObject().put("memberList", list);
    }

    private static JSONObject relation(JSONObject acc, String studentId) {
        JSONArray children = acc.optJSONArray("children");
        for (int i = 0; children != null && i < children.length(); i++) {
            if (studentId.equals(children.optJSONObject(i).optString("studentId"))) {
                return children.optJSONObject(i);
            }
        }
        return null;
    }

    /** 只有孩子的管理人（关系 1、2）能邀请；该手机号已是这个孩子的家人 1122，爸爸/妈妈已有 1123 */
    private static JSONObject checkInvite(Call c) throws Fail, JSONException {
        JSONObject acc = c.requireRight(25);
        String studentId = c.need("studentId");
        int relation = c.body.optInt("relationType");
        if (c.store.relationType(acc, studentId) != 1 && c.store.relationType(acc, studentId) != 2) {
            throw new Fail(1142, "没有邀请权限");
        }
        for (JSONObject other : c.store.table("accounts").rows()) {
            JSONObject rel = relation(other, studentId);
            if (rel != null && other.optString("mobile").equals(c.need("mobile"))) {
                throw new Fail(1122, "该手机号已是家庭成员");
            }
            if (rel != null && relation != 9 && rel.optInt("relationType") == relation) {
                throw new Fail(1123, "已邀请过该成员");
            }
        }
        return acc;
    }

    /** 邀请：手机号在本园已有家长账号就加上这个孩子，否则新建家长账号（用手机号登录） */
    private static JSONObject familyInvite(Call c) throws Fail, JSONException {
        JSONObject inviter = checkInvite(c);
        String mobile = c.need("mobile");
        JSONObject acc = c.store.accountByMobile(inviter.optString("schoolId"), mobile);
        if (acc == null) {
            acc = new JSONObject().put("userId", c.store.newId("u")).put("schoolId", inviter.optString("schoolId"))
                    .put("userName", c.str("relationName")).put("userAvatar", "").put("userType", Store.PARENT)
                    .put("mobile", mobile).put("sex", 0).put("rights", inviter.optJSONArray("rights"))
                    .putOpt("serviceExpiry", inviter.optString("serviceExpiry", null)).put("children", new JSONArray());
            c.store.table("accounts").put(acc);
        } else if (!Store.isParent(acc)) {
            throw new Fail(1144, "该手机号不能被邀请");
        }
        acc.getJSONArray("children").put(new JSONObject().put("studentId", c.need("studentId"))
                .put("relationType", c.body.optInt("relationType")).putOpt("relationName", c.str("relationName")));
        return new JSONObject().put("userId", acc.optString("userId"));
    }

    private static JSONObject familyModify(Call c) throws Fail, JSONException {
        JSONObject rel = managed(c);
        rel.put("relationType", c.body.optInt("relationType")).put("relationName", c.str("relationName"));
        return new JSONObject();
    }

    private static JSONObject familyDelete(Call c) throws Fail, JSONException {
        managed(c);
        JSONArray children = c.store.account(c.need("userId")).getJSONArray("children");
        for (int i = children.length() - 1; i >= 0; i--) {
            if (c.need("studentId").equals(children.optJSONObject(i).optString("studentId"))) {
                children.remove(i);
            }
        }
        return new JSONObject();
    }

    /** 管理人对该孩子某个家人的关系记录 */
    private static JSONObject managed(Call c) throws Fail {
        JSONObject acc = c.requireRight(25);
        String studentId = c.need("studentId");
        int own = c.store.relationType(acc, studentId);
        JSONObject member = c.store.account(c.need("userId"));
        JSONObject rel = member == null ? null : relation(member, studentId);
        if (rel == null) {
            throw new Fail(DELETED, "该成员已不在");
        }
        if (own != 1 && own != 2 && member != acc) {
            throw new Fail(1142, "没有管理权限");
        }
        return rel;
    }

    // ---- 班级相册：该班课堂动态里的照片、视频，按发布日期分天 ----

    /** 每天一条：日期、资源数、第一张资源 */
    private static JSONObject albumDays(Call c) throws Fail, JSONException {
        String classId = c.need("classId");
        Map<String, List<JSONObject>> days = albumResources(c, classId);
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, List<JSONObject>> day : days.entrySet()) {
            rows.add(new JSONObject().put("date", day.getKey()).put("classId", classId)
                    .put("resTotal", day.getValue().size())
                    .put("resList", new JSONArray().put(day.getValue().get(0))));
        }
        return c.page(rows, "date", "dailyList");
    }

    private static JSONObject albumDay(Call c) throws Fail, JSONException {
        List<JSONObject> res = albumResources(c, c.need("classId")).get(c.need("date"));
        return c.page(res == null ? new ArrayList<JSONObject>() : res, "resId", "resList");
    }

    /** 日期（新的在前）→ 当天的资源 */
    private static Map<String, List<JSONObject>> albumResources(Call c, String classId) throws Fail {
        JSONObject acc = c.account();
        Map<String, List<JSONObject>> days = new java.util.LinkedHashMap<>();
        for (JSONObject m : newestFirst(c.store.table("moments", "contentId"))) {
            JSONArray res = m.optJSONArray("resList");
            if (!sees(c.store, acc, m) || !inClass(m, classId) || res == null || res.length() == 0) {
                continue;
            }
            List<JSONObject> day = days.computeIfAbsent(m.optString("postTime").split(" ")[0], d -> new ArrayList<>());
            for (int i = 0; i < res.length(); i++) {
                day.add(res.optJSONObject(i));
            }
        }
        return days;
    }

    // ---- 通知 ----

    private static JSONObject noticePost(Call c) throws Fail, JSONException {
        JSONObject acc = c.requireRight(NOTICE);
        JSONObject row = author(new JSONObject(), acc)
                .put("noticeId", c.store.newId("n"))
                .put("noticeType", c.body.optInt("noticeType"))
                .put("title", c.str("title"))
                .put("content", c.str("content"))
                .put("resList", resources(c.store, c.body.optJSONArray("resList")))
                .put("reads", new JSONObject());
        // 收件人：范围内孩子的家长（全园 0；指定班 3；指定学生 5）
        JSONArray ranges = c.body.optJSONArray("classList");
        JSONArray to = new JSONArray();
        for (JSONObject parent : c.store.table("accounts").rows()) {
            if (!Store.isParent(parent) || !parent.optString("schoolId").equals(acc.optString("schoolId"))) {
                continue;
            }
            for (JSONObject child : c.store.childrenOf(parent)) {
                if (row.optInt("noticeType") == 0 || inRange(ranges, child)) {
                    to.put(parent.optString("userId"));
                    c.store.markUnread(parent.optString("userId"), NOTICE, row.optString("noticeId"));
                    PushQueue.enqueue(c.store, parent.optString("userId"), new JSONObject().put("type", 1)
                            .put("fid", NOTICE).put("cid", row.optString("noticeId")).put("title", row.optString("title"))
                            .put("content", row.optString("content")).put("time", row.optString("postTime")));
                    break;
                }
            }
        }
        c.store.table("notices", "noticeId").put(row.put("to", to));
        return new JSONObject().put("noticeId", row.optString("noticeId"));
    }

    private static boolean inRange(JSONArray ranges, JSONObject student) {
        for (int i = 0; ranges != null && i < ranges.length(); i++) {
            JSONObject range = ranges.optJSONObject(i);
            if (range == null || !range.optString("classId").equals(student.optString("classId"))) {
                continue;
            }
            JSONArray picked = range.optJSONArray("studentList");
            if (picked == null || picked.length() == 0) {
                return true;
            }
            for (int j = 0; j < picked.length(); j++) {
                JSONObject s = picked.optJSONObject(j);
                if (s != null && s.optString("studentId").equals(student.optString("studentId"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject noticeList(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        int type = c.body.optInt("type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : newestFirst(c.store.table("notices", "noticeId"))) {
            if (!sameSchool(c.store, acc, n) || Store.isParent(acc) && !Store.strings(n.optJSONArray("to"))
                    .contains(acc.optString("userId"))) {
                continue;
            }
            JSONObject out = noticeOut(c, n);
            if (type == 0 || type == 1 && out.optInt("readFlag") == 0 || type == 2 && out.optInt("readFlag") == 1) {
                rows.add(out);
            }
        }
        return c.page(rows, "noticeId", "noticeList");
    }

    /** 应答中的通知：本人是否已读，已读/未读人数 */
    private static JSONObject noticeOut(Call c, JSONObject n) throws Fail, JSONException {
        String me = c.account().optString("userId");
        JSONObject reads = n.optJSONObject("reads");
        int read = reads.length();
        return copy(n)
                .put("readFlag", reads.has(me) || !Store.strings(n.optJSONArray("to")).contains(me) ? 1 : 0)
                .put("readCount", read).put("unreadCount", n.optJSONArray("to").length() - read);
    }

    private static JSONObject noticeDelete(Call c) throws Fail, JSONException {
        JSONObject n = mine(c, row(c, "notices", "noticeId", c.need("noticeId")));
        c.store.table("notices").remove(n.optString("noticeId"));
        for (String userId : Store.strings(n.optJSONArray("to"))) {
            c.store.markRead(userId, NOTICE, n.optString("noticeId"));
        }
        return new JSONObject();
    }

    private static JSONObject noticeRead(Call c) throws Fail, JSONException {
        String me = c.account().optString("userId");
        JSONObject n = row(c, "notices", "noticeId", c.need("contentId"));
        if (!n.getJSONObject("reads").has(me)) {
            n.getJSONObject("reads").put(me, now());
        }
        c.store.markRead(me, NOTICE, n.optString("noticeId"));
        return new JSONObject();
    }

    /** 各班学生的阅读情况：孩子的任一家长读过即为已读 */
    private static JSONObject noticeReadStat(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        JSONObject n = row(c, "notices", "noticeId", c.need("contentId"));
        JSONObject reads = n.getJSONObject("reads");
        JSONArray classes = new JSONArray();
        for (JSONObject cls : c.store.table("classes").rows()) {
            JSONArray students = new JSONArray();
            for (String parentId : Store.strings(n.optJSONArray("to"))) {
                JSONObject parent = c.store.account(parentId);
                for (JSONObject child : parent == null ? new ArrayList<JSONObject>() : c.store.childrenOf(parent)) {
                    if (!child.optString("classId").equals(cls.optString("classId")) || has(students, child)) {
                        continue;
                    }
                    String readTime = readTime(c.store, reads, child);
                    students.put(new JSONObject().put("studentId", child.optString("studentId"))
                            .put("studentName", child.optString("studentName"))
                            .put("readFlag", readTime == null ? 0 : 1).put("readTime", readTime));
                }
            }
            if (students.length() > 0 && c.store.classIdsOf(acc).contains(cls.optString("classId"))) {
                classes.put(new JSONObject().put("classId", cls.optString("classId"))
                        .put("className", cls.optString("className")).put("studentList", students));
            }
        }
        return new JSONObject().put("classList", classes);
    }

    private static boolean has(JSONArray students, JSONObject child) {
        for (int i = 0; i < students.length(); i++) {
            if (students.optJSONObject(i).optString("studentId").equals(child.optString("studentId"))) {
                return true;
            }
        }
        return false;
    }

    private static String readTime(Store s, JSONObject reads, JSONObject child) {
        for (java.util.Iterator<String> it = reads.keys(); it.hasNext(); ) {
            String userId = it.next();
            JSONObject parent = s.account(userId);
            if (parent != null && s.relationType(parent, child.optString("studentId")) > 0) {
                return reads.optString(userId);
            }
        }
        return null;
    }

    // ---- 动态、成长记录、亲子任务、作品：共用的发布、详情、删除、列表 ----

    /**
     * 发布或修改：消息体按原样存下（资源换成完整的资源行），带上作者、时间与所属功能。
     * 修改时 anchorKey 给出原内容 id，只有作者或老师/园长可改。
     */
    private static JSONObject post(Call c, int functionId, String table, String idKey, String anchorKey)
            throws Fail, JSONException {
        JSONObject acc = c.requireRight(functionId);
        String anchor = c.str(anchorKey);
        JSONObject old = anchor.isEmpty() ? null : mine(c, row(c, table, idKey, anchor));
        JSONObject row = copy(c.body);
        if (old == null) {
            author(row, acc).put(idKey, c.store.newId(table.substring(0, 1)));
        } else {
            for (String key : new String[]{"userId", "userName", "userAvatar", "postTime", "schoolId", "studentId",
                    "studentName", "studentAvatar"}) {
                row.putOpt(key, old.opt(key));
            }
            row.put(idKey, anchor);
        }
        row.put("functionId", functionId).put("resList", resources(c.store, c.body.optJSONArray("resList")));
        if (functionId == MOMENT) {
            // 动态的正文在 dynDesc，识别开关即识别状态
            row.put("identifyStatus", c.body.optInt("smartSwitch"));
        } else if (functionId == GROWTH) {
            row.put("s", c.body.optJSONArray("studentList") == null ? new JSONArray() : c.body.getJSONArray("studentList"));
        } else if (functionId == COMPLETION && old == null && Store.isParent(acc)) {
            // 作品属于家长的孩子（第一个孩子）
            List<JSONObject> children = c.store.childrenOf(acc);
            if (!children.isEmpty()) {
                JSONObject s = children.get(0);
                row.put("studentId", s.optString("studentId")).put("studentName", s.optString("studentName"))
                        .put("studentAvatar", s.optString("studentAvatar"));
            }
        }
        if (functionId == COMPLETION && c.store.table("tasks", "taskId").get(row.optString("taskId")) == null) {
            throw new Fail(DELETED, "该任务已删除");
        }
        c.store.table(table, idKey).put(row);
        if (old == null) {
            MessageHandlers.onPost(c.store, row, idKey);
        }
        return new JSONObject().put(idKey, row.optString(idKey)).put("contentId", row.optString(idKey));
    }

    private static JSONObject detail(Call c, int functionId, String table, String idKey) throws Fail, JSONException {
        return out(c, functionId, row(c, table, idKey, c.need("contentId")));
    }

    private static JSONObject delete(Call c, int functionId, String table, String idKey, String key)
            throws Fail, JSONException {
        JSONObject row = mine(c, row(c, table, idKey, c.need(key)));
        c.store.table(table).remove(row.optString(idKey));
        if (functionId == TASK) {
            // 任务删除后它的作品也不再列出
            for (JSONObject w : c.store.table("completions", "completeId").rows()) {
                if (w.optString("taskId").equals(row.optString(idKey))) {
                    c.store.table("completions").remove(w.optString("completeId"));
                }
            }
        }
        return new JSONObject();
    }

    /** 可见的内容，新的在前；taskId 不为空时只列该任务的作品 */
    private static JSONObject list(Call c, int functionId, String table, String idKey, String listKey, String taskId)
            throws Fail, JSONException {
        JSONObject acc = c.account();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : newestFirst(c.store.table(table, idKey))) {
            if (sees(c.store, acc, r) && (taskId == null || taskId.isEmpty() || taskId.equals(r.optString("taskId")))) {
                rows.add(out(c, functionId, r));
            }
        }
        return c.page(rows, idKey, listKey);
    }

    /** 某个孩子的成长记录 */
    private static JSONObject growList(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        String studentId = c.str("studentId");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : newestFirst(c.store.table("growRecords", "growRecordId"))) {
            if (sees(c.store, acc, r) && (studentId.isEmpty() || hasStudent(r.optJSONArray("s"), studentId))) {
                rows.add(out(c, GROWTH, r));
            }
        }
        return c.page(rows, "growRecordId", "growRecordList");
    }

    private static boolean hasStudent(JSONArray students, String studentId) {
        for (int i = 0; students != null && i < students.length(); i++) {
            JSONObject s = students.optJSONObject(i);
            if (s != null && studentId.equals(s.optString("studentId"))) {
                return true;
            }
        }
        return false;
    }

    /** 首页动态：课堂动态、亲子任务与手机直播（按班、按主题过滤） */
    private static JSONObject feed(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        String classId = c.str("classId");
        String themeId = c.str("contentId");
        Set<String> tags = ThemeHandlers.tagIds(c.store, themeId);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : newestFirst(c.store.table("moments", "contentId"))) {
            rows.add(r);
        }
        for (JSONObject t : newestFirst(c.store.table("tasks", "taskId"))) {
            rows.add(copy(t).put("contentId", t.optString("taskId"))
                    .put("dynDesc", t.optString("taskDesc")));
        }
        rows.addAll(LiveHandlers.feedRows(c.store, acc));
        rows.sort((a, b) -> b.optString("postTime").compareTo(a.optString("postTime")));
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            if (sees(c.store, acc, r) && (classId.isEmpty() || inClass(r, classId))
                    && (themeId.isEmpty() || labelled(r, tags))) {
                out.add(out(c, r.optInt("functionId"), r));
            }
        }
        return c.page(out, "contentId", "dynamicList");
    }

    private static boolean inClass(JSONObject row, String classId) {
        JSONArray classes = row.optJSONArray("classList");
        if (classes == null || classes.length() == 0) {
            return true;
        }
        for (int i = 0; i < classes.length(); i++) {
            JSONObject cls = classes.optJSONObject(i);
            if (cls != null && classId.equals(cls.optString("classId"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean labelled(JSONObject row, Set<String> ids) {
        JSONArray labels = row.optJSONArray("labelList");
        for (int i = 0; labels != null && i < labels.length(); i++) {
            JSONObject label = labels.optJSONObject(i);
            if (label != null && ids.contains(label.optString("id"))) {
                return true;
            }
        }
        return false;
    }

    /** 应答中的内容行：实时的评论、点赞、分享数；任务带作品数与本人是否完成 */
    static JSONObject out(Call c, int functionId, JSONObject r) throws Fail, JSONException {
        JSONObject acc = c.account();
        String idKey = functionId == GROWTH ? "growRecordId" : functionId == TASK ? "taskId"
                : functionId == COMPLETION ? "completeId" : "contentId";
        JSONObject out = copy(r);
        SocialHandlers.decorate(c.store, acc.optString("userId"), functionId, r.optString(idKey), out);
        if (functionId == TASK) {
            int count = 0;
            boolean done = false;
            for (JSONObject w : c.store.table("completions", "completeId").rows()) {
                if (w.optString("taskId").equals(r.optString("taskId"))) {
                    count++;
                    done |= w.optString("userId").equals(acc.optString("userId"));
                }
            }
            out.put("completeCount", count).put("completeStatus", done ? 1 : 0);
        }
        return out;
    }

    // ---- 共用 ----

    static JSONObject row(Call c, String table, String idKey, String id) throws Fail {
        JSONObject row = c.store.table(table, idKey).get(id);
        if (row == null) {
            throw new Fail(DELETED, "内容已删除");
        }
        return row;
    }

    /** 作者本人，或同园的老师、园长可管理 */
    private static JSONObject mine(Call c, JSONObject row) throws Fail {
        JSONObject acc = c.account();
        if (!acc.optString("userId").equals(row.optString("userId"))
                && (Store.isParent(acc) || !sameSchool(c.store, acc, row))) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "没有权限操作该内容");
        }
        return row;
    }

    private static boolean sameSchool(Store s, JSONObject acc, JSONObject row) {
        JSONObject author = s.account(row.optString("userId"));
        return author != null && author.optString("schoolId").equals(acc.optString("schoolId"));
    }

    /** 同园；内容限定了班级时只给这些班的人看（作者总能看） */
    static boolean sees(Store s, JSONObject acc, JSONObject row) {
        if (!sameSchool(s, acc, row)) {
            return false;
        }
        if (acc.optString("userId").equals(row.optString("userId"))) {
            return true;
        }
        JSONArray classes = row.optJSONArray("classList");
        if (classes == null || classes.length() == 0) {
            return true;
        }
        Set<String> mine = s.classIdsOf(acc);
        for (int i = 0; i < classes.length(); i++) {
            JSONObject cls = classes.optJSONObject(i);
            if (cls != null && mine.contains(cls.optString("classId"))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject author(JSONObject row, JSONObject acc) throws JSONException {
        return row.put("userId", acc.optString("userId")).put("userName", acc.optString("userName"))
                .put("userAvatar", acc.optString("userAvatar")).put("postTime", now());
    }

    /** 发布体里的资源（resId、序号、说明）换成上传时登记的完整资源行，按序号排 */
    static JSONArray resources(Store s, JSONArray list) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            JSONObject res = item == null ? null : s.table("resources", "resId").get(item.optString("resId"));
            if (res != null) {
                out.add(copy(res)
                        .put("seq", item.optInt("resSeq", item.optInt("seq")))
                        .put("resDesc", item.optString("resDesc", res.optString("resDesc"))));
            } else if (item != null && item.has("resUrl")) {
                out.add(item);
            }
        }
        out.sort((a, b) -> Integer.compare(a.optInt("seq"), b.optInt("seq")));
        return new JSONArray(out);
    }

    static List<JSONObject> newestFirst(Store.Table t) {
        List<JSONObject> rows = t.rows();
        Collections.reverse(rows);
        return rows;
    }

    static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}

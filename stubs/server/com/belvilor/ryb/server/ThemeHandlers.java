/*
 * Backend stand-in (stubs/server), not part of the app: handlers for class themes and their
 * activities (functions 36/37) and theme-activity notes (42). The theme library (seed.json
 * "themeLibrary") is copied into a class when bound; the class theme keeps the library id as
 * parentId and owns its activities. Notes belong to an activity (or to the theme) of a class theme.
 * Lists page by last id and page size.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ThemeHandlers {

    static final int THEME = 36, NOTE = 42;

    /** 绑定到班级的主题从当天起持续四周 */
    private static final int THEME_DAYS = 28;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private ThemeHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_THEME_LIST", ThemeHandlers::list);
        h.put("MSG_THEME_DETAIL", ThemeHandlers::detail);
        h.put("MSG_THEME_BASE", c -> {
            c.account();
            return c.page(c.store.table("themeLibrary", "themeId").rows(), "themeId", "themeList");
        });
        h.put("MSG_THEME_ADD", ThemeHandlers::add);
        h.put("MSG_THEME_DEL", ThemeHandlers::delete);
        h.put("MSG_THEME_ACTIVITY_SET", ThemeHandlers::activitySet);
        h.put("MSG_THEME_ACTIVITY_EVA_LIST", ThemeHandlers::noteList);
        h.put("MSG_THEME_ACTIVITY_EVA_RECORD", ThemeHandlers::noteRecord);
    }

    /** 主题与它的活动 id：按主题查动态时，标了其中任一个的内容都算（没有该主题时只有 id 本身） */
    static Set<String> tagIds(Store s, String themeId) {
        Set<String> ids = new LinkedHashSet<>();
        ids.add(themeId);
        JSONObject theme = themes(s).get(themeId);
        JSONArray acts = theme == null ? null : theme.optJSONArray("themeActivityList");
        for (int i = 0; acts != null && i < acts.length(); i++) {
            ids.add(acts.optJSONObject(i).optString("activityId"));
        }
        return ids;
    }

    // ---- 班级主题 ----

    /** 调用者所在班（或指定的班）的主题，按年级排；type 1 只列未结束的 */
    private static JSONObject list(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        String classId = c.str("classId");
        String today = LocalDate.now().toString();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : themes(c.store).rows()) {
            String end = t.optString("themeEndDate");
            if (c.store.classIdsOf(acc).contains(t.optString("classId"))
                    && (classId.isEmpty() || classId.equals(t.optString("classId")))
                    && (c.body.optInt("type") != 1 || end.isEmpty() || end.compareTo(today) >= 0)) {
                rows.add(t);
            }
        }
        rows.sort((a, b) -> Integer.compare(a.optInt("themeStage"), b.optInt("themeStage")));
        return c.page(rows, "themeId", "themeList");
    }

    /** 按主题 id，或按活动 id 取它所在的主题；同园可看 */
    private static JSONObject detail(Call c) throws Fail {
        JSONObject acc = c.account();
        String themeId = c.str("themeId");
        JSONObject t = themeId.isEmpty() ? themeOf(c.store, c.need("activityId")) : themes(c.store).get(themeId);
        JSONObject cls = t == null ? null : c.store.table("classes").get(t.optString("classId"));
        if (cls == null || !cls.optString("schoolId").equals(acc.optString("schoolId"))) {
            throw new Fail(KindergartenHandlers.DELETED, "该主题已删除");
        }
        return t;
    }

    /** 从主题库选主题绑定到班级：各复制一份（活动换成本班的 id），返回新主题 */
    private static JSONObject add(Call c) throws Fail, JSONException {
        String classId = c.need("classId");
        staff(c, THEME, classId);
        JSONArray picked = c.body.optJSONArray("themeList");
        List<JSONObject> bases = new ArrayList<>();
        for (int i = 0; picked != null && i < picked.length(); i++) {
            JSONObject base = c.store.table("themeLibrary", "themeId").get(picked.optJSONObject(i).optString("themeId"));
            if (base == null) {
                throw new Fail(KindergartenHandlers.DELETED, "主题库中没有该主题");
            }
            bases.add(base);
        }
        LocalDate today = LocalDate.now();
        JSONArray added = new JSONArray();
        for (JSONObject base : bases) {
            JSONObject t = copy(base).put("themeId", c.store.newId("t")).put("parentId", base.optString("themeId"))
                    .put("classId", classId).put("themeBeginDate", today.toString())
                    .put("themeEndDate", today.plusDays(THEME_DAYS - 1).toString()).put("postTime", now());
            JSONArray acts = t.optJSONArray("themeActivityList");
            for (int i = 0; acts != null && i < acts.length(); i++) {
                acts.getJSONObject(i).put("activityId", c.store.newId("a"));
            }
            added.put(themes(c.store).put(t));
        }
        return new JSONObject().put("themeList", added);
    }

    /** 删除班级主题，连同它的笔记 */
    private static JSONObject delete(Call c) throws Fail, JSONException {
        JSONArray list = c.body.optJSONArray("themeList");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject t = themes(c.store).get(list.optJSONObject(i).optString("themeId"));
            if (t == null) {
                throw new Fail(KindergartenHandlers.DELETED, "该主题已删除");
            }
            staff(c, THEME, t.optString("classId"));
            themes(c.store).remove(t.optString("themeId"));
            for (JSONObject n : notes(c.store).rows()) {
                if (n.optString("themeId").equals(t.optString("themeId"))) {
                    notes(c.store).remove(n.optString("notesId"));
                }
            }
        }
        return new JSONObject();
    }

    /** 主题活动：type 1 在主题下添加，2 改名，3 删除（连同它的笔记） */
    private static JSONObject activitySet(Call c) throws Fail, JSONException {
        int type = c.body.optInt("type");
        if (type == 1) {
            JSONObject t = themes(c.store).get(c.need("themeId"));
            if (t == null) {
                throw new Fail(KindergartenHandlers.DELETED, "该主题已删除");
            }
            staff(c, THEME, t.optString("classId"));
            JSONObject act = new JSONObject().put("activityId", c.store.newId("a"))
                    .put("activityName", c.need("activityName"));
            if (!t.has("themeActivityList")) {
                t.put("themeActivityList", new JSONArray());
            }
            t.getJSONArray("themeActivityList").put(act);
            return act;
        }
        if (type != 2 && type != 3) {
            throw new Fail(Server.BAD_REQUEST, "不支持的操作");
        }
        String activityId = c.need("activityId");
        JSONObject t = themeOf(c.store, activityId);
        if (t == null) {
            throw new Fail(KindergartenHandlers.DELETED, "该活动已删除");
        }
        staff(c, THEME, t.optString("classId"));
        JSONArray acts = t.getJSONArray("themeActivityList");
        int index = indexOf(t, activityId);
        if (type == 2) {
            return acts.getJSONObject(index).put("activityName", c.need("activityName"));
        }
        acts.remove(index);
        for (JSONObject n : notes(c.store).rows()) {
            if (n.optString("activityId").equals(activityId)) {
                notes(c.store).remove(n.optString("notesId"));
            }
        }
        return new JSONObject();
    }

    // ---- 活动笔记 ----

    /**
     * 调用者所在班的主题下，按活动列出笔记（新的在前）；还没有笔记的活动也列一行（没有 notesId），
     * 端上据此显示该活动与“添加”。主题本身（不带活动）的笔记排在它的活动之前。
     * beginDate / endDate 按发布日期过滤，activityId 只列该活动。
     */
    private static JSONObject noteList(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        String activityId = c.str("activityId");
        String begin = c.str("beginDate");
        String end = c.str("endDate");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject t : themes(c.store).rows()) {
            if (!c.store.classIdsOf(acc).contains(t.optString("classId"))) {
                continue;
            }
            List<JSONObject> groups = new ArrayList<>();
            groups.add(new JSONObject().put("activityId", "").put("activityName", t.optString("themeName")));
            JSONArray acts = t.optJSONArray("themeActivityList");
            for (int i = 0; acts != null && i < acts.length(); i++) {
                groups.add(acts.getJSONObject(i));
            }
            for (JSONObject g : groups) {
                String id = g.optString("activityId");
                if (!activityId.isEmpty() && !activityId.equals(id)) {
                    continue;
                }
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject n : notes(c.store).rows()) {
                    String day = n.optString("postTime").substring(0, 10);
                    if (n.optString("themeId").equals(t.optString("themeId")) && n.optString("activityId").equals(id)
                            && (begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0)) {
                        found.add(noteOut(t, g, n));
                    }
                }
                Collections.reverse(found);
                if (found.isEmpty() && !id.isEmpty()) {
                    found.add(noteOut(t, g, new JSONObject()));
                }
                rows.addAll(found);
            }
        }
        return c.page(rows, "notesId", "notesList");
    }

    /** 笔记：type 1 添加（按活动，或只按主题），2 修改文字与录音，3 删除；该班的老师、园长可写 */
    private static JSONObject noteRecord(Call c) throws Fail, JSONException {
        int type = c.body.optInt("type");
        if (type < 1 || type > 3) {
            throw new Fail(Server.BAD_REQUEST, "不支持的操作");
        }
        JSONObject n = type == 1 ? new JSONObject() : notes(c.store).get(c.need("notesId"));
        if (n == null) {
            throw new Fail(KindergartenHandlers.DELETED, "该笔记已删除");
        }
        String activityId = type == 1 ? c.str("activityId") : n.optString("activityId");
        JSONObject t = activityId.isEmpty()
                ? themes(c.store).get(type == 1 ? c.need("themeId") : n.optString("themeId"))
                : themeOf(c.store, activityId);
        if (t == null) {
            throw new Fail(KindergartenHandlers.DELETED, "该活动已删除");
        }
        JSONObject acc = staff(c, NOTE, t.optString("classId"));
        if (type == 3) {
            notes(c.store).remove(n.optString("notesId"));
            return new JSONObject();
        }
        if (type == 1) {
            n.put("notesId", c.store.newId("e")).put("themeId", t.optString("themeId")).put("activityId", activityId)
                    .put("userId", acc.optString("userId")).put("postTime", now());
            notes(c.store).put(n);
        }
        n.put("notesDesc", c.str("notesDesc")).put("resUrl", OssStore.addressOf(c.store, c.str("resUrl")));
        int index = indexOf(t, activityId);
        JSONObject group = index < 0 ? new JSONObject().put("activityName", t.optString("themeName"))
                : t.getJSONArray("themeActivityList").getJSONObject(index);
        return noteOut(t, group, n);
    }

    /** 应答中的笔记（NoteInfo 读的字段，主题名在 resName） */
    private static JSONObject noteOut(JSONObject theme, JSONObject group, JSONObject n) throws JSONException {
        return copy(n).put("themeId", theme.optString("themeId")).put("resName", theme.optString("themeName"))
                .put("activityId", group.optString("activityId")).put("activityName", group.optString("activityName"));
    }

    // ---- 共用 ----

    /** 只有该班的老师、园长/职工能管理班级主题与笔记 */
    private static JSONObject staff(Call c, int functionId, String classId) throws Fail {
        JSONObject acc = c.requireRight(functionId);
        if (Store.isParent(acc) || !c.store.classIdsOf(acc).contains(classId)) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "没有权限管理该班的主题");
        }
        return acc;
    }

    private static Store.Table themes(Store s) {
        return s.table("themes", "themeId");
    }

    private static Store.Table notes(Store s) {
        return s.table("themeNotes", "notesId");
    }

    /** 活动所在的班级主题（没有为 null） */
    private static JSONObject themeOf(Store s, String activityId) {
        for (JSONObject t : themes(s).rows()) {
            if (indexOf(t, activityId) >= 0) {
                return t;
            }
        }
        return null;
    }

    private static int indexOf(JSONObject theme, String activityId) {
        JSONArray acts = theme.optJSONArray("themeActivityList");
        for (int i = 0; acts != null && i < acts.length(); i++) {
            if (activityId.equals(acts.optJSONObject(i).optString("activityId"))) {
                return i;
            }
        }
        return -1;
    }

    private static JSONObject copy(JSONObject o) throws JSONException {
        return new JSONObject(o.toString());
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}

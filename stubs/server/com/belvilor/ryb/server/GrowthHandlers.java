/*
 * Backend stand-in (stubs/server), not part of the app: handlers around the growth records (rows of
 * KindergartenHandlers' "growRecords") — the public growth feed, confirming face / video detection
 * results, class growth statistics — and the stand-ins of two services that are not rebuilt: face
 * recognition (the stand-in only keeps each child's imported face photos) and the smart camera box
 * (recorded activities and their clips are rows of "activities", seeded in seed.json or published through
 * AllboxHandlers; detection results are growRecords rows of function 61 / 62 that the service would write).
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GrowthHandlers {

    /** 照片识别、视频识别的成长记录 */
    static final int FACE_DETECT = 61, VIDEO_DETECT = 62;

    /** GrowRecord 的审核状态（0 为待确认）：已确认、已拒绝 */
    static final int PASSED = 1, REJECTED = 2;

    private GrowthHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_GROW_RECORD_PUBLIC", GrowthHandlers::publicList);
        h.put("MSG_GROW_RECORD_RES_CONFIRM", GrowthHandlers::confirm);
        h.put("MSG_SMART_VIDEO_RECORD_DETAIL", GrowthHandlers::videoDetectDetail);
        h.put("MSG_GROW_RECORD_STAT", GrowthHandlers::classStat);
        h.put("MSG_FACE_INFO_QUERY", GrowthHandlers::faceQuery);
        h.put("MSG_FACE_INFO_NOTIFY", GrowthHandlers::faceNotify);
        h.put("MSG_RECORD_ACTIVITY_LIST", GrowthHandlers::activityList);
        h.put("MSG_RECORD_ACTIVITY_DETAIL", GrowthHandlers::activityDetail);
    }

    // ---- 公开的成长记录 ----

    /**
     * “全班”的成长记录（学生成长列表第一行“全班”打开的就是这个列表）：记录里有调用者所在班
     * （老师所带班、家长孩子的班，园长全园）的孩子，或是本人发布的；人脸识别出的照片（功能 61）
     * 要家人确认过才公开。新的在前。
     */
    private static JSONObject publicList(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        Set<String> classes = c.store.classIdsOf(acc);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject r : KindergartenHandlers.newestFirst(c.store.table("growRecords", "growRecordId"))) {
            boolean ours = acc.optString("userId").equals(r.optString("userId"));
            for (String id : studentIds(r)) {
                JSONObject s = c.store.table("students").get(id);
                ours |= s != null && classes.contains(s.optString("classId"));
            }
            if (ours && KindergartenHandlers.sees(c.store, acc, r)
                    && (r.optInt("functionId") != FACE_DETECT || r.optInt("verifyStatus") == PASSED)) {
                rows.add(KindergartenHandlers.out(c, KindergartenHandlers.GROWTH, r));
            }
        }
        return c.page(rows, "growRecordId", "growRecordList");
    }

    // ---- 识别结果确认 ----

    /**
     * 孩子的家人或记录的发布者确认识别结果：记录只留下提交的资源（照片、完整视频、片段），
     * 留下了就是已确认，一个不留为已拒绝
     */
    private static JSONObject confirm(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        JSONObject r = KindergartenHandlers.row(c, "growRecords", "growRecordId", c.need("growRecordId"));
        boolean allowed = acc.optString("userId").equals(r.optString("userId"));
        for (String id : studentIds(r)) {
            allowed |= c.store.relationType(acc, id) > 0;
        }
        if (!allowed) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "没有权限确认该记录");
        }
        Set<String> kept = new HashSet<>();
        JSONArray chosen = c.body.optJSONArray("resList");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            kept.add(chosen.getJSONObject(i).optString("resId"));
        }
        for (String key : new String[]{"resList", "videoList", "clipList"}) {
            JSONArray list = r.optJSONArray(key);
            JSONArray left = new JSONArray();
            for (int i = 0; list != null && i < list.length(); i++) {
                if (kept.contains(list.getJSONObject(i).optString("resId"))) {
                    left.put(list.getJSONObject(i));
                }
            }
            if (list != null) {
                r.put(key, left);
            }
        }
        r.put("verifyStatus", kept.isEmpty() ? REJECTED : PASSED);
        return new JSONObject();
    }

    /** 视频识别记录（功能 62）：成长记录行，带完整视频 videoList 与识别出的片段 clipList */
    private static JSONObject videoDetectDetail(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        JSONObject r = KindergartenHandlers.row(c, "growRecords", "growRecordId", c.need("contentId"));
        JSONObject out = KindergartenHandlers.copy(r);
        SocialHandlers.decorate(c.store, acc.optString("userId"), VIDEO_DETECT, r.optString("growRecordId"), out);
        return out;
    }

    // ---- 班级成长统计 ----

    /** 班里每个孩子成长记录中的照片、视频数：t 为老师（园方）发的，p 为家长发的 */
    private static JSONObject classStat(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        String classId = c.need("classId");
        if (!c.store.classIdsOf(acc).contains(classId)) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "没有权限查看该班级");
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : c.store.table("students").rows()) {
            if (!classId.equals(s.optString("classId"))) {
                continue;
            }
            int[] counts = new int[4];
            for (JSONObject r : c.store.table("growRecords", "growRecordId").rows()) {
                JSONObject author = c.store.account(r.optString("userId"));
                JSONArray res = r.optJSONArray("resList");
                for (int i = 0; studentIds(r).contains(s.optString("studentId")) && res != null && i < res.length(); i++) {
                    int type = res.getJSONObject(i).optInt("resType");
                    if (type == 0 || type == 2) {
                        counts[(author != null && Store.isParent(author) ? 2 : 0) + type / 2]++;
                    }
                }
            }
            list.put(c.store.studentJson(s, acc).put("tPhotoCount", counts[0]).put("tVideoCount", counts[1])
                    .put("pPhotoCount", counts[2]).put("pVideoCount", counts[3]));
        }
        return new JSONObject().put("growRecordStatList", list);
    }

    // ---- 人脸照片（人脸识别服务不重建：只存下每个孩子导入的照片） ----

    private static JSONObject faceQuery(Call c) throws Fail, JSONException {
        JSONObject row = c.store.table("faces", "studentId").get(student(c, c.need("studentId")).optString("studentId"));
        return new JSONObject().put("resList", row == null ? new JSONArray() : row.getJSONArray("resList"));
    }

    /** 导入：提交的是孩子的整套照片（已有的 + 新上传的），整套替换；孩子的家人或所在班的老师、园长可导入 */
    private static JSONObject faceNotify(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        JSONObject s = student(c, c.need("studentId"));
        if (Store.isParent(acc) ? c.store.relationType(acc, s.optString("studentId")) == 0
                : !c.store.classIdsOf(acc).contains(s.optString("classId"))) {
            throw new Fail(Store.FUNC_AUTH_FAIL, "没有权限为该宝贝导入照片");
        }
        c.store.table("faces", "studentId").put(new JSONObject().put("studentId", s.optString("studentId"))
                .put("resList", KindergartenHandlers.resources(c.store, c.body.optJSONArray("resList"))));
        return new JSONObject();
    }

    // ---- 录制的活动（智能摄像盒子不重建：活动行来自 seed.json 或 AllboxHandlers 的发布） ----

    /** type 1：某个孩子有片段的活动（片段只列他的）；type 0：某位老师发布的活动。新的在前 */
    private static JSONObject activityList(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        String contentId = c.need("contentId");
        boolean byStudent = c.body.optInt("type") == 1;
        if (byStudent) {
            student(c, contentId);
        }
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : KindergartenHandlers.newestFirst(c.store.table("activities", "activityId"))) {
            JSONObject out = activityOut(a, byStudent ? contentId : "");
            if (byStudent ? out.getJSONArray("clipList").length() > 0
                    : contentId.equals(a.optString("publisherId")) && sameSchool(c, acc, a)) {
                rows.add(out);
            }
        }
        return c.page(rows, "activityId", "activityList");
    }

    private static JSONObject activityDetail(Call c) throws Fail, JSONException {
        JSONObject a = c.store.table("activities", "activityId").get(c.need("activityId"));
        if (a == null || !sameSchool(c, c.account(), a)) {
            throw new Fail(KindergartenHandlers.DELETED, "活动已删除");
        }
        return activityOut(a, c.str("studentId"));
    }

    /** 应答中的活动：studentId 不为空时只带这个孩子的片段；带录像数、片段数 */
    private static JSONObject activityOut(JSONObject a, String studentId) throws JSONException {
        JSONObject out = KindergartenHandlers.copy(a);
        JSONArray clips = new JSONArray();
        JSONArray all = a.optJSONArray("clipList");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (studentId.isEmpty() || studentId.equals(all.getJSONObject(i).optString("studentId"))) {
                clips.put(all.getJSONObject(i));
            }
        }
        JSONArray records = a.optJSONArray("recordList");
        return out.put("clipList", clips).put("clipCount", clips.length())
                .put("recordCount", records == null ? 0 : records.length());
    }

    private static boolean sameSchool(Call c, JSONObject acc, JSONObject activity) {
        JSONObject cls = c.store.table("classes").get(activity.optString("classId"));
        return cls != null && cls.optString("schoolId").equals(acc.optString("schoolId"));
    }

    // ---- 共用 ----

    /** 同园的学生，否则 1139 */
    private static JSONObject student(Call c, String studentId) throws Fail {
        JSONObject acc = c.account();
        JSONObject s = c.store.table("students").get(studentId);
        JSONObject cls = s == null ? null : c.store.table("classes").get(s.optString("classId"));
        if (cls == null || !cls.optString("schoolId").equals(acc.optString("schoolId"))) {
            throw new Fail(KindergartenHandlers.DELETED, "该宝贝已不在");
        }
        return s;
    }

    /** 成长记录关联的孩子（发布时存在 "s" 下） */
    private static List<String> studentIds(JSONObject r) {
        List<String> ids = new ArrayList<>();
        JSONArray s = r.optJSONArray("s");
        for (int i = 0; s != null && i < s.length(); i++) {
            ids.add(s.optJSONObject(i).optString("studentId"));
        }
        return ids;
    }
}

/*
 * Backend stand-in (stubs/server), not part of the app: handlers for attendance (function 14) — the
 * students of a class (or one student) with their entry/exit records in a time range, and the day's
 * counts worked out from those records. The records come from the school gate's card reader, which is
 * not rebuilt: seed.json "entrances" holds a few swipes (times only; Store dates them on the day the
 * server starts).
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class EntranceHandlers {

    /** 刷卡类型（EntranceRecord.receiveType）：1 入园，2 离园 */
    private static final int ENTER = 1, LEAVE = 2;

    private EntranceHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_RECEIVE_LIST", EntranceHandlers::list);
        h.put("MSG_RECEIVE_STATISTICS", EntranceHandlers::statistics);
    }

    /** 学生行（Student 的字段）各带时间段内的刷卡记录 receiveList */
    private static JSONObject list(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        String from = time(c.need("startDate"), "000000"), to = time(c.need("endDate"), "235959");
        JSONArray list = new JSONArray();
        for (JSONObject s : students(c, acc)) {
            list.put(c.store.studentJson(s, acc).put("receiveList", new JSONArray(records(c.store, s, from, to))));
        }
        return new JSONObject().put("studentList", list);
    }

    /** 入园、离园人数：时间段内有入园、离园记录的学生数；总人数：所查的学生数 */
    private static JSONObject statistics(Call c) throws Fail, JSONException {
        JSONObject acc = c.account();
        String from = time(c.need("startTime"), "000000"), to = time(c.need("endTime"), "235959");
        List<JSONObject> students = students(c, acc);
        int enter = 0, leave = 0;
        for (JSONObject s : students) {
            List<Integer> types = new ArrayList<>();
            for (JSONObject r : records(c.store, s, from, to)) {
                types.add(r.optInt("receiveType"));
            }
            enter += types.contains(ENTER) ? 1 : 0;
            leave += types.contains(LEAVE) ? 1 : 0;
        }
        return new JSONObject().put("receiveStatisticsList", new JSONArray().put(new JSONObject()
                .put("enterCount", enter).put("leaveCount", leave).put("totalCount", students.size())));
    }

    /**
     * 调用者能看的学生（家长：自己的孩子；其他人：所在的班），按 classId 或 studentId 筛选（都没有为全部）
     */
    private static List<JSONObject> students(Call c, JSONObject acc) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject s : Store.isParent(acc) ? c.store.childrenOf(acc) : c.store.table("students").rows()) {
            if (c.store.classIdsOf(acc).contains(s.optString("classId"))
                    && (c.str("classId").isEmpty() || c.str("classId").equals(s.optString("classId")))
                    && (c.str("studentId").isEmpty() || c.str("studentId").equals(s.optString("studentId")))) {
                list.add(s);
            }
        }
        return list;
    }

    /** 学生在 [from, to] 内的刷卡记录，新的在前 */
    private static List<JSONObject> records(Store store, JSONObject student, String from, String to)
            throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : store.table("entrances").rows()) {
            String t = time(r.optString("receiveTime"), "");
            if (r.optString("studentId").equals(student.optString("studentId"))
                    && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) {
                list.add(new JSONObject(r, new String[]{"cardId", "userId", "userName", "mobile", "photoUrl",
                        "relationType", "receiveTime", "receiveType", "remark"}));
            }
        }
        list.sort((a, b) -> b.optString("receiveTime").compareTo(a.optString("receiveTime")));
        return list;
    }

    /** 端上的时间有 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd"、"yyyyMMddHHmmss"、"yyyyMMdd" 几种：取数字，只有日期时补上时刻 */
    private static String time(String value, String dayTime) {
        String digits = value.replaceAll("\\D", "");
        return digits.length() == 8 ? digits + dayTime : digits;
    }
}

/*
 * Backend stand-in (stubs/server), not part of the app: handlers for tags (function 1001) — the
 * recommended tags (seed.json "tags"), the caller's own tags (the labels on what they posted, most used
 * first), and the school's moments and parentage tasks labelled with a tag, newest
 * first, paged by last id.
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TagHandlers {

    /** 带标签的内容表：表名、主键、正文字段 */
    private static final String[][] CONTENT = {{"moments", "contentId", "dynDesc"}, {"tasks", "taskId", "taskDesc"},
            {"growRecords", "growRecordId", ""}, {"completions", "completeId", ""}};

    private TagHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("MSG_TAG_RECOMMEND", c -> {
            c.account();
            return new JSONObject().put("labelList", new JSONArray(c.store.table("tags").rows()));
        });
        h.put("MSG_TAG_PERSONAL", c -> new JSONObject().put("labelList", new JSONArray(personal(c))));
        h.put("MSG_TAG_ARTICLE_FILTER", TagHandlers::articles);
    }

    /** 本人发布的内容上用过的标签，按使用次数从多到少 */
    private static List<JSONObject> personal(Call c) throws Fail, JSONException {
        String me = c.account().optString("userId");
        Map<String, JSONObject> tags = new LinkedHashMap<>();
        for (String[] t : CONTENT) {
            for (JSONObject r : c.store.table(t[0], t[1]).rows()) {
                JSONArray labels = me.equals(r.optString("userId")) ? r.optJSONArray("labelList") : null;
                for (int i = 0; labels != null && i < labels.length(); i++) {
                    JSONObject l = labels.getJSONObject(i);
                    String key = l.optInt("type") == 1 ? l.optInt("code") + "/" + l.optString("id") : l.optString("name");
                    if (!tags.containsKey(key)) {
                        tags.put(key, new JSONObject(l, new String[]{"id", "name", "type", "code"}));
                    }
                    tags.get(key).put("count", tags.get(key).optInt("count") + 1);
                }
            }
        }
        List<JSONObject> list = new ArrayList<>(tags.values());
        list.sort((a, b) -> b.optInt("count") - a.optInt("count"));
        return list;
    }

    /** 调用者能看到的课堂动态（33）与亲子任务（30）中带有该标签（labelInfo）的 */
    private static JSONObject articles(Call c) throws Fail, JSONException {
        JSONObject acc = c.requireRight(1001);
        JSONObject tag = c.body.optJSONObject("labelInfo");
        List<JSONObject> rows = new ArrayList<>();
        for (int k = 0; k < 2; k++) {
            String[] t = CONTENT[k];
            int functionId = k == 0 ? KindergartenHandlers.MOMENT : KindergartenHandlers.TASK;
            for (JSONObject r : c.store.table(t[0], t[1]).rows()) {
                if (KindergartenHandlers.sees(c.store, acc, r) && (tag == null || labelled(r, tag))) {
                    rows.add(KindergartenHandlers.out(c, functionId, r).put("contentId", r.optString(t[1]))
                            .put("articleDesc", r.optString(t[2])));
                }
            }
        }
        Collections.reverse(rows);
        rows.sort((a, b) -> b.optString("postTime").compareTo(a.optString("postTime")));
        return c.page(rows, "contentId", "articleList");
    }

    /** 同一标签：系统标签（type 1）比编码与 id，自定义标签比名称 */
    private static boolean labelled(JSONObject row, JSONObject tag) {
        JSONArray labels = row.optJSONArray("labelList");
        for (int i = 0; labels != null && i < labels.length(); i++) {
            JSONObject l = labels.optJSONObject(i);
            if (l != null && l.optInt("type") == tag.optInt("type") && (tag.optInt("type") == 1
                    ? l.optInt("code") == tag.optInt("code") && l.optString("id").equals(tag.optString("id"))
                    : l.optString("name").equals(tag.optString("name")))) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Backend stand-in (stubs/server), not part of the app: handlers for the settings pages — the
 * "about us" text (the platform's, from the seed data) and user feedback, which is kept in the store.
 */
package com.belvilor.ryb.server;

import com.belvilor.ryb.server.Server.Call;
import com.belvilor.ryb.server.Server.Fail;
import com.belvilor.ryb.server.Server.Handler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

final class SettingsHandlers {

    private SettingsHandlers() {
    }

    static void register(Map<String, Handler> h) {
        h.put("ABOUT_INFO", SettingsHandlers::about);
        h.put("POST_FEEDBACK", SettingsHandlers::feedback);
    }

    /** 关于我们：平台的介绍（种子数据） */
    private static JSONObject about(Call c) {
        return c.store.platform.optJSONObject("about");
    }

    /** 意见反馈：内容必填，联系方式可空；记下反馈人 */
    private static JSONObject feedback(Call c) throws Fail, JSONException {
        JSONObject me = c.account();
        String content = c.str("content").trim();
        if (content.isEmpty()) {
            throw new Fail(Server.BAD_REQUEST, "反馈内容不能为空");
        }
        c.store.table("feedbacks", "feedbackId").put(new JSONObject().put("feedbackId", c.store.newId("fb"))
                .put("userId", me.optString("userId")).put("content", content).put("contact", c.str("contact"))
                .put("feedbackTime", c.str("feedbackTime")));
        return new JSONObject();
    }
}

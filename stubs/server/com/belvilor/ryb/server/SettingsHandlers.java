/*
 * Backend stand-in (stubs/server), not part of the app: handlers for the settings pages — the
 * "about us" text (fixed platform content) and user feedback, which is kept in the store.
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

    /** 关于我们：平台的固定介绍 */
    private static JSONObject about(Call c) throws JSONException {
        return new JSONObject().put("companyInfo", "家园共育平台，连接幼儿园与家庭，记录孩子的每一步成长。")
                .put("hotline", "400-000-0000").put("email", "service@kg.example").put("webSite", c.store.baseUrl);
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

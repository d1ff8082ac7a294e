/*
 * Holds one push message, built either from a JSON string or from a map of strings; type defaults
 * to TYPE_ALERT and functionId to -1.
 */
package com.belvilor.ryb.application.push;

import android.content.Context;

import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.R;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息对象
 *
 */
public class PushMessage {
    public static final int TYPE_NOTICE = 0;
    public static final int TYPE_ALERT = 1;

    public String title;
    public String content;
    public int type = TYPE_ALERT;
    public int functionId = -1;
    public String contentId;
    public String userId;
    public String time;

    public PushMessage() {

    }

    public PushMessage(String content) {
        this();

        try {
            // Missing keys give empty strings from optString, and the defaults for type and fid.
            JSONObject data = new JSONObject(content);
            this.title = data.optString("title");
            this.content = data.optString("content");
            this.type = data.optInt("type", TYPE_ALERT);
            this.functionId = data.optInt("fid", -1);
            this.contentId = data.optString("cid");
            this.userId = data.optString("uid");
            this.time = data.optString("time");
        } catch (JSONException e) {
            Logger.logException(e);
        }
    }

    public PushMessage(Map<String, String> payloadData) {
        this();

        // A null map leaves content empty, so the fallback text below is used; functionId is
        // parsed with -1 passed as its fallback.
        if (null != payloadData) {
            this.content = payloadData.get("content");
            this.contentId = payloadData.get("contentId");
            this.functionId = CollectionUtils.parseInt(payloadData.get("functionId"), -1);
        }

        Context context = AppEnvInitializer.getInstance().getContext();
        // The title always comes from a string resource, whatever the map holds.
        this.title = context.getString(R.string.module_message_title);

        if (StringUtils.isEmpty(this.content)) {
            this.content = context.getString(R.string.module_message_content_tip);
        }
    }
}

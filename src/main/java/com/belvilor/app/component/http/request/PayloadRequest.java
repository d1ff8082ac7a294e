/*
 * Extends the base message body with a task id and a payload string.
 */
package com.belvilor.app.component.http.request;

import com.belvilor.app.core.json.request.NoOpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交任务数据的消息体：任务 id 与数据内容
 */
public class PayloadRequest extends NoOpRequest {

    private final String taskId;

    private final String payload;

    public PayloadRequest(String taskId, String payload) {
        this.taskId = taskId;
        this.payload = payload;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt leaves the key out when the value is null, so a missing id or payload is
            // omitted rather than sent as null.
            json.putOpt("taskId", taskId);
            json.putOpt("payload", payload);
        } catch (JSONException e) {
            // putOpt 对字符串值不会失败
        }
        return json;
    }
}

/*
 * Adds the task fields to the shared publish form: the anchor is written as taskId and the title
 * as taskDesc, and fromJson reads both back after the parent's fields.
 */
package com.belvilor.ryb.kindergarten.parentage.task;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishBean;

/**
 * 育儿任务发布模型
 */
public class TaskPublishBean extends PublishBean {

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.putOpt("taskId", getAnchor());
            json.putOpt("taskDesc", getTitle());

        } catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);

        if (json != null) {
            // Missing keys read as empty strings rather than null.
            setAnchor(json.optString("taskId"));
            setTitle(json.optString("taskDesc"));
        }
    }
}

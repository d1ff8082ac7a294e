/*
 * Maps a parenting task between its fields, inherited from PublishedInfo, and a JSON object with
 * task-specific keys. toJson starts from the parent's JSON and adds its own keys. fromJson lets
 * the parent read first and then reads the same object again, so key names in the two methods must
 * match. The inherited status field carries the completion count, while a separate complete status
 * holds the 0/1 flag that isCompleted checks.
 */
package com.belvilor.ryb.kindergarten.parentage.task;

import java.util.Collection;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishedInfo;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;

/**
 * 育儿任务列表信息
 */
public class ParentageTask extends PublishedInfo {

    /**
     * 任务状态
     * 0-未完成；1-已完成；
     */
    public static final int STATUS_INCOMPLETE = 0;

    /**
     * Any value other than 1, including STATUS_INCOMPLETE, counts as not completed in isCompleted.
     */
    public static final int STATUS_COMPLETE = 1;

    public boolean isCompleted() {
        return getCompleteStatus() == STATUS_COMPLETE;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            // putOpt skips null values, so absent user fields produce no key rather than a JSON
            // null.
            json.putOpt("taskId", getId());
            json.putOpt("taskDesc", getDescription());
            json.putOpt("userId", getUserId());
            json.putOpt("userName", getUserName());
            json.putOpt("userAvatar", getUserAvatar());
            json.putOpt("postTime", getPostTime());

            // These ints are always written; the completion count is kept in the inherited status
            // field and goes out under the key completeCount.
            json.put("completeStatus", getCompleteStatus());
            json.put("completeCount", getStatus());

            // Label and resource arrays are written only when non-empty, so an empty list and a
            // null list both serialize with no key at all.
            if (CollectionUtils.size(getLabels()) > 0) {
                json.putOpt("labelList", JsonArrayUtils.toJsonArray((Collection) getLabels()));
            }

            if (CollectionUtils.size(getItems()) > 0) {
                json.putOpt("resList", JsonArrayUtils.toJsonArray((Collection) getItems()));
            }
        } catch (JSONException e) {
            // A JSON failure is logged and the partly filled object is still returned.
            Logger.logException(e);
        }

        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);

        if (json != null) {
            // optString without a default gives an empty string when taskId is missing, while the
            // other string fields fall back to null.
            setId(json.optString("taskId"));
            setDescription(json.optString("taskDesc", null));

            setUserId(json.optString("userId", null));
            setUserName(json.optString("userName", null));
            setUserAvatar(json.optString("userAvatar", null));
            setPostTime(json.optString("postTime", null));

            // Missing completeStatus or completeCount both read as 0, so such a task reads as
            // incomplete with no works.
            setCompleteStatus(json.optInt("completeStatus"));
            setStatus(json.optInt("completeCount"));

            setLabels(JsonArrayUtils.parseList(TagItem.class, json.optJSONArray("labelList")));
            setItems(JsonArrayUtils.parseList(ResourceInfo.class, json.optJSONArray("resList")));
        }
    }
}

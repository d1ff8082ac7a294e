/*
 * Sends add, rename and delete operations for theme activities under one message type, and parses
 * the reply as an ActivityItem. Each public method builds a fresh ActivitySetBody, sets a numeric
 * operation type and only the fields that operation needs, then sends it.
 * ThemeActivitySelectFragment uses addActivity and reads the created item from its callback.
 */
package com.belvilor.ryb.kindergarten.ability.theme.activity;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题活动设置请求
 *
 */
public class ActivitySetRequest extends CancelableTask<ActivityItem> {

    public ActivitySetRequest() {
        super("MSG_THEME_ACTIVITY_SET", ActivityItem.class);
    }

    /**
     * 添加活动
     *
     * @param themeId      主题ID
     * @param activityName 活动名称
     */
    public void addActivity(String themeId, String activityName) {
        ActivitySetBody body = new ActivitySetBody();

        // Operation types: 1 adds under a theme, 2 renames by activity id, and 3 deletes by
        // activity id.
        body.requestType = 1;
        body.themeId = themeId;
        body.activityName = activityName;

        send(body);
    }

    /**
     * 更新活动名称
     *
     * @param activityId   活动ID
     * @param activityName 活动名称
     */
    public void updateActivity(String activityId, String activityName) {
        ActivitySetBody body = new ActivitySetBody();

        body.requestType = 2;
        body.activityId = activityId;
        body.activityName = activityName;

        send(body);
    }

    /**
     * 删除活动
     *
     * @param activityId 活动ID
     */
    public void deleteActivity(String activityId) {
        ActivitySetBody body = new ActivitySetBody();

        body.requestType = 3;
        body.activityId = activityId;

        send(body);
    }

    /**
     * Fields left null are omitted because putOpt skips nulls, so an add carries no activityId and
     * a delete carries only the type and activityId.
     */
    private class ActivitySetBody extends NoOpRequest {
        int requestType;
        String themeId;
        String activityId;
        String activityName;

        @Override
        public JSONObject toJson() {
            JSONObject jsonObject = super.toJson();

            try {
                // Plain put here, since the int type is always present.
                jsonObject.put("type", requestType);
                jsonObject.putOpt("themeId", themeId);
                jsonObject.putOpt("activityId", activityId);
                jsonObject.putOpt("activityName", activityName);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            return jsonObject;
        }
    }
}

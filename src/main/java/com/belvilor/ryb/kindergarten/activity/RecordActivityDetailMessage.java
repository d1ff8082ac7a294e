/*
 * Request for the detail of one recorded activity, answered as an ActivityDetail through
 * CancelableTask. requestDetail builds a body with the activity id and an optional child id and
 * sends it; requestActivityDetail makes the same call with no child.
 */
package com.belvilor.ryb.kindergarten.activity;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取录制活动明细的请求<br/>
 */
public class RecordActivityDetailMessage extends CancelableTask<ActivityDetail> {

    private static final String DETAIL_MSG_TYPE = "MSG_RECORD_ACTIVITY_DETAIL";

    public RecordActivityDetailMessage() {
        super(DETAIL_MSG_TYPE, ActivityDetail.class);
    }

    /**
     * 拉取活动明细，显示活动中指定的儿童及片段信息<br/>
     * @param activityId 活动编号
     * @param stdId 儿童编号
     */
    public void requestDetail(String activityId, String stdId) {
        // A new body is made for each call, so requests share no fields.
        RecordActivityDetailBody body = new RecordActivityDetailBody();

        body.activityId = activityId;
        body.studentId = stdId;

        send(body);
    }

    /**
     * 拉取活动明细，不指定儿童<br/>
     * @param activityId 活动编号
     */
    public void requestActivityDetail(String activityId) {
        // studentId stays null, and putOpt then leaves that key out of the JSON.
        requestDetail(activityId, null);
    }

    private class RecordActivityDetailBody extends NoOpRequest {
        /**
         * 活动标识
         */
        String activityId;
        /**
         * 儿童编号，查询活动中一名儿童时有效
         */
        String studentId;

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();

            try {
                // putOpt skips null values, so a missing id produces no key rather than a JSON
                // null.
                json.putOpt("activityId", activityId);
                json.putOpt("studentId", studentId);

            } catch (JSONException e) {
                // A JSON error is only logged; the body is still returned with whatever was
                // already added.
                Logger.logException(e);
            }

            return json;
        }
    }
}

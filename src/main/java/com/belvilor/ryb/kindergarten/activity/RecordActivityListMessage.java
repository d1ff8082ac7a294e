/*
 * Loads recorded activities in one of two modes: by publishing teacher or by child. loadActivities
 * and loadStudentActivities store the mode and id in fields, then call refresh. The request body
 * from createRequest reads those fields when its toJson runs, so the last mode set is the one
 * sent.
 */
package com.belvilor.ryb.kindergarten.activity;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.util.Logger;

import java.util.List;

import org.json.JSONObject;

/**
 * 查询录制的活动列表信息<br/>
 */
public class RecordActivityListMessage extends AbilityListHandler<ActivityDetail> {

    public static final String LIST_MSG_TYPE = "MSG_RECORD_ACTIVITY_LIST";

    /**
     * 查询某个老师下发布的活动
     */
    private static final int TYPE_PUBLISHED = 0;

    /**
     * 查询绑定儿童下关联的活动
     */
    private static final int TYPE_STUDENT = 1;

    /**
     * Shared with the inner body class; holds TYPE_PUBLISHED or TYPE_STUDENT, alongside the
     * matching id in contentId.
     */
    private int type;
    private String contentId;

    /**
     * 查询活动列表信息
     */
    public RecordActivityListMessage() {
        super(LIST_MSG_TYPE, ActivityDetail.class, "activityList");
    }

    @Override
    protected BaseRequest createRequest(String action) {
        BaseRequest body = new RecordActivityListBody();
        // The action string passed in becomes the body's key.
        body.setKey(action);

        return body;
    }

    @Override
    protected void onDataLoaded(List<ActivityDetail> data) {

    }

    /**
     * 加载儿童录制的活动列表
     *
     * @param stdId 儿童编号
     */
    public void loadStudentActivities(String stdId) {
        this.type = TYPE_STUDENT;
        this.contentId = stdId;

        refresh();
    }

    /**
     * 加载老师录制的活动列表
     *
     * @param publisherId 老师编号
     */
    public void loadActivities(String publisherId) {
        this.type = TYPE_PUBLISHED;
        this.contentId = publisherId;

        refresh();
    }

    private class RecordActivityListBody extends BaseRequest {

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();

            try {
                // type is always written, while contentId is written only when not null. For
                // example, loadStudentActivities("s1") yields type 1 and contentId "s1".
                json.put("type", type);
                json.putOpt("contentId", contentId);

            } catch (Exception e) {
                Logger.logException(e);
            }

            return json;
        }
    }
}

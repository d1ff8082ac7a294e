/*
 * Fetches the note list for the notes screen. The base handler is given a message name, the
 * NoteInfo item class and the "notesList" key. Each request body is built by NoteListParams from
 * the begin date, end date and activity ID last stored by query.
 */
package com.belvilor.ryb.kindergarten.theme.note;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.component.message.request.BaseRequest;
import com.belvilor.app.util.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备注信息列表
 *
 */
public class NoteListRequest extends AbilityListHandler<NoteInfo> {

    /** 备注信息列表名 */
    public static final String MSG_NOTE_LIST = "MSG_THEME_ACTIVITY_EVA_LIST";

    /** 起始时间 */
    private String beginDate;

    /** 结束时间 */
    private String endDate;

    /** 活动ID */
    private String activityId;


    public NoteListRequest() {
        super(MSG_NOTE_LIST, NoteInfo.class, "notesList");
    }

    @Override
    protected BaseRequest createRequest(String cache) {
        // A fresh params object is created for each request. It reads the outer fields when it
        // serializes, so it sees the latest query values.
        return new NoteListParams();
    }

    /**
     * 执行查询
     *
     * @param beginDate 开始日期
     * @param endDate 结束日期
     * @param activityId 活动ID
     */
    public void query(String beginDate, String endDate, String activityId) {
        // These fields must be set before refresh, because NoteListParams reads them when the
        // request body is built.
        this.beginDate = beginDate;
        this.endDate = endDate;
        this.activityId = activityId;
        refresh();
    }

    @Override
    protected void onDataLoaded(List<NoteInfo> result) {

    }

    private class NoteListParams extends BaseRequest {

        @Override
        public JSONObject toJson() {

            JSONObject json = super.toJson();

            try {
                // putOpt leaves a key out when its value is null, so before any query call these
                // keys are omitted. The empty strings that NoteListFragment passes are sent as
                // they are.
                json.putOpt("beginDate", beginDate);
                json.putOpt("endDate", endDate);
                json.putOpt("activityId", activityId);
            }
            catch (JSONException e) {
                Logger.logException(e);
            }

            return json;
        }
    }
}

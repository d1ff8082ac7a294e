/*
 * Sends the entrance record query for a date range, filtered either by class or by student. Both
 * query methods build an EntranceListParams with exactly one id set and pass it to the inherited
 * sendRequest. Replies are parsed into EntranceReceiveInfo items from the "studentList" key and
 * reach the callback that the caller registered.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

/**
 * EntranceListRequest
 */
public class EntranceListRequest extends AbilityListHandler<EntranceReceiveInfo> {
    /**
     * Message name given to the base handler for this query.
     */
    public static final String RECEIVE_LIST_MSG = "MSG_RECEIVE_LIST";

    public EntranceListRequest() {
        // Results are parsed from the reply's "studentList" array as EntranceReceiveInfo objects.
        super(RECEIVE_LIST_MSG, EntranceReceiveInfo.class, "studentList");
    }

    public void queryByClass(String startDate,String endDate, String classId) {
        // The student id is passed as null, so only classId is sent.
        sendRequest(startDate,endDate, classId, null);
    }

    public void queryByStudent(String startDate,String endDate, String studentId) {
        // The class id is passed as null, so only studentId is sent.
        sendRequest(startDate,endDate, null, studentId);
    }

    private void sendRequest(String startDate, String endDate, String classId, String studentId) {
        EntranceListParams request = new EntranceListParams();
        request.startDate = startDate;
        request.endDate = endDate;
        request.classId = classId;
        request.studentId = studentId;
        sendRequest(request);
    }

    @Override
    protected void onDataLoaded(List<EntranceReceiveInfo> list) {

    }

    /**
     * 请求参数
     */
    private class EntranceListParams extends NoOpRequest {

        String startDate;

        String endDate;

        String classId;

        String studentId;

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                // putOpt skips null values, so the id that was left null is absent from the JSON
                // rather than sent as null.
                json.putOpt("startDate", startDate);
                json.putOpt("endDate", endDate);
                json.putOpt("classId", classId);
                json.putOpt("studentId", studentId);
            } catch (JSONException e) {
                Logger.logException(e);
            }
            return json;
        }
    }
}

/*
 * Queries entry and leave statistics for a time range and class. queryStatistics fills an
 * EntranceStatisticsParams and sends it through the inherited sendRequest, and replies are parsed
 * into EntranceStatistics from the "receiveStatisticsList" key.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import java.util.List;

import org.json.JSONObject;

import com.belvilor.app.function.request.AbilityListHandler;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

/**
 * EntranceStatisticsRequest
 */
public class EntranceStatisticsRequest extends AbilityListHandler<EntranceStatistics> {

    public static final String RECEIVE_STATISTICS_MSG = "MSG_RECEIVE_STATISTICS";

    public EntranceStatisticsRequest() {
        // Results are read from the reply's "receiveStatisticsList" array as EntranceStatistics.
        super(RECEIVE_STATISTICS_MSG, EntranceStatistics.class, "receiveStatisticsList");
    }

    /**
     * Each call builds new parameters, so nothing from an earlier query is carried over.
     */
    public void queryStatistics(String startTime, String endTime, String classId) {
        EntranceStatisticsParams request = new EntranceStatisticsParams();
        request.startTime = startTime;
        request.endTime = endTime;
        request.classId = classId;
        sendRequest(request);
    }

    /**
     * 请求参数
     */
    private class EntranceStatisticsParams extends NoOpRequest {

        private String startTime;

        private String endTime;

        private String classId;

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                // putOpt skips nulls, so a null start, end or class is left out of the request.
                json.putOpt("startTime", startTime);
                json.putOpt("endTime", endTime);
                json.putOpt("classId", classId);
            } catch (Exception e) {
                Logger.logException(e);
            }
            return json;
        }
    }

    @Override
    protected void onDataLoaded(List<EntranceStatistics> list) {

    }
}

/*
 * Requests a class's growth summaries under list key "growRecordStatList" and message type
 * MSG_TYPE, then sorts them in place by score, lowest first.
 */
package com.belvilor.ryb.kindergarten.ability.growth.statistics;

import com.belvilor.ryb.kindergarten.growth.GrowthSummary;

import java.util.List;

/**
 * 成长数据加载
 *
 */
public class GrowRecordStatRequest extends ResStatRequest<GrowthSummary> {

    public static final String MSG_TYPE = "MSG_GROW_RECORD_STAT";

    /**
     * 构造成长数据加载
     */
    public GrowRecordStatRequest() {
        super(MSG_TYPE, GrowthSummary.class, "growRecordStatList");
    }

    @Override
    protected void onDataLoaded(List<GrowthSummary> items) {
        StudentResStat.sortByScore(items);
    }
}

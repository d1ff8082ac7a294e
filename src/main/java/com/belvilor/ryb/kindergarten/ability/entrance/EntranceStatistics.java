/*
 * Holds one day's entry, leave and total counts parsed from JSON, for EntranceStatisticsView to
 * display. Only the three counts go through fromJson and toJson; date is set and read separately.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;

/**
 * EntranceStatistics
 */
public class EntranceStatistics extends ListItem {

    /**
     * 日期
     */
    private String date;

    /**
     * 入园数量
     */
    private int enterCount;

    /**
     * 离园数量
     */
    private int leaveCount;

    /**
     * 总人数
     */
    private int totalCount;

    @Override
    public String getId() {
        // These items have no id; null is always returned.
        return null;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        if (jsonObject != null) {
            // A missing count reads as 0 through optInt.
            setLeaveCount(jsonObject.optInt("leaveCount"));
            setEnterCount(jsonObject.optInt("enterCount"));
            setTotalCount(jsonObject.optInt("totalCount"));
        }
    }

    public void setLeaveCount(int leaveCount) {
        this.leaveCount = leaveCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getDate() {
        return date;
    }

    public int getEnterCount() {
        return enterCount;
    }

    public int getLeaveCount() {
        return leaveCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * date is not read by fromJson or written by toJson, so it only holds what callers set here.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setEnterCount(int enterCount) {
        this.enterCount = enterCount;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // Only the three counts are written; date is left out of the JSON.
            json.put("enterCount", getEnterCount());
            json.put("leaveCount", getLeaveCount());
            json.put("totalCount", getTotalCount());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }
}

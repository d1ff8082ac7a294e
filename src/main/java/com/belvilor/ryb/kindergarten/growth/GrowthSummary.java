/*
 * Holds a student's growth-record summary: a list of growth records plus personal and total photo
 * and video counts. The totals are not separate fields; they reuse the photo and video counts
 * inherited from StudentResStat. toJson and fromJson call the parent first and then add or read
 * four count keys on the same JSON object.
 */
package com.belvilor.ryb.kindergarten.growth;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.kindergarten.ability.growth.statistics.StudentResStat;

/**
 * <p>
 * 宝贝成长纪录概要
 * </p>
 */

public class GrowthSummary extends StudentResStat {

    /**
     * 宝贝成长列表
     */
    private List<GrowRecord> items;

    /**
     * 个人照片数
     */
    private int personalPhotoCount;

    /**
     * 个人视频数
     */
    private int personalVideoCount;

    public List<GrowRecord> getItems() {
        return items;
    }

    public void setItems(List<GrowRecord> items) {
        this.items = items;
    }

    public int getPersonalPhotoCount() {
        return personalPhotoCount;
    }

    public void setPersonalPhotoCount(int personalPhotoCount) {
        this.personalPhotoCount = personalPhotoCount;
    }

    public int getPersonalVideoCount() {
        return personalVideoCount;
    }

    public void setPersonalVideoCount(int personalVideoCount) {
        this.personalVideoCount = personalVideoCount;
    }

    /**
     * The total getters and setters only rename the parent's photo and video counts, so
     * setTotalPhotoCount and setPhotoCount change the same stored value.
     */
    public int getTotalPhotoCount() {
        return getPhotoCount();
    }

    public void setTotalPhotoCount(int totalPhotoCount) {
        setPhotoCount(totalPhotoCount);
    }

    public int getTotalVideoCount() {
        return getVideoCount();
    }

    public void setTotalVideoCount(int totalVideoCount) {
        setVideoCount(totalVideoCount);
    }

    /**
     * Only the four counts are added to the parent's JSON, and items is never written. If a put
     * fails, the exception is logged and the partly filled object is still returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();

        try {
            json.put("tPhotoCount", getTotalPhotoCount());
            json.put("tVideoCount", getTotalVideoCount());
            json.put("pPhotoCount", getPersonalPhotoCount());
            json.put("pVideoCount", getPersonalVideoCount());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        // The parent is always called first, even with null. The counts are then read only when
        // json is non-null.
        super.fromJson(json);

        if (json != null) {
            // optInt returns 0 for a missing or non-numeric key, so an absent key resets that
            // count to 0 instead of keeping the earlier value.
            setTotalPhotoCount(json.optInt("tPhotoCount"));
            setTotalVideoCount(json.optInt("tVideoCount"));
            setPersonalPhotoCount(json.optInt("pPhotoCount"));
            setPersonalVideoCount(json.optInt("pVideoCount"));
        }
    }

}

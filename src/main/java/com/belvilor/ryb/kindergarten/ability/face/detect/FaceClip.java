/*
 * Extends a resource record with a clip's start and end time. The times are written to JSON under
 * clipStartTime and clipEndTime, read back from the same keys, and subtracted to give the clip
 * length.
 */
package com.belvilor.ryb.kindergarten.ability.face.detect;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:  抓拍小视频资源
 */

public class FaceClip extends ResourceInfo {

    /**
     * 开始时间
     */
    private int startTime;

    /**
     * 结束时间
     */
    private int endTime;

    /**
     * The parent's fields are written first; if adding a clip key fails, the error is logged and
     * the object is still returned without it.
     */
    @Override
    public JSONObject toJson() {

        JSONObject object = super.toJson();
        try {
            object.put("clipStartTime", getStartTime());
            object.put("clipEndTime", getEndTime());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return object;
    }

    /**
     * 功能描述：结束时间
     *
     * @param endTime
     */
    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    /**
     * 功能描述：开始时间
     *
     * @param startTime
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * 功能描述：时长
     */
    public int getDuration() {
        // No unit or order is enforced: start 3 and end 10 give 7, while an end before the start
        // gives a negative value, which RecordDetailFragment still formats for the clip cell.
        return endTime - startTime;
    }

    /**
     * 功能描述：结束时间
     *
     * @return endTime
     */
    public int getEndTime() {
        return endTime;
    }

    /**
     * 功能描述：开始时间
     *
     * @return startTime
     */
    public int getStartTime() {
        return startTime;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {

        super.fromJson(jsonObject);
        // optInt yields 0 when a key is absent or not numeric, so a record without clip times gets
        // a zero duration.
        setStartTime(jsonObject.optInt("clipStartTime"));
        setEndTime(jsonObject.optInt("clipEndTime"));
    }
}

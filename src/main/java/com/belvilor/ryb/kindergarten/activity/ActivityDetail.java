/*
 * Holds one published activity as a list item: its name, description, time, cover, publisher,
 * creation time, status, read flag, record and clip counts, and the lists of ActivityRecord and
 * ActivityClip media. toJson and fromJson layer these keys on top of the ListItem base JSON and
 * convert the two lists through JsonArrayUtils. copyFrom lets an existing instance take over a
 * fresher copy of the same activity.
 */
package com.belvilor.ryb.kindergarten.activity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.StringUtils;

/**
 * 活动记录
 */

public class ActivityDetail extends ListItem {
    /**
     * 草稿
     */
    public static final int STATUS_DRAFT = 0;
    /**
     * 制作中
     */
    public static final int STATUS_PENDING = 1;

    /**
     * 已发布
     */
    public static final int STATUS_PUBLISHED = 2;

    /**
     * Statuses span the negative failure codes, 0 for a draft and values up to 6; fromJson stores
     * whatever int the JSON carries, so status is not limited to these constants.
     */
    public static final int STATUS_THREE = 3;

    public static final int STATUS_FOUR = 4;

    /**
     * 已归档
     */
    public static final int STATUS_ARCHIVED = 5;

    public static final int STATUS_SIX = 6;

    /**
     * 合成失败
     */
    public static final int STATUS_FAILED = -2;

    /**
     * 停止制作
     */
    public static final int STATUS_STOPPED = -1;

    /**
     * 活动Id
     */
    private String activityId;
    /**
     * 活动名称
     */
    private String activityName;
    /**
     * 活动描述
     */
    private String activityDesc;
    /**
     * 活动时间
     */
    private String activityTime;
    /**
     * 活动封面
     */
    private String activityCover;
    /**
     * 发布人Id
     */
    private String publisherId;
    /**
     * 发布人名称
     */
    private String publisherName;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 活动状态
     */
    private int status;
    /**
     * 阅读标记
     */
    private int readFlag;
    /**
     * 录像数量
     */
    private int recordCount;
    /**
     * 剪辑数量
     */
    private int clipCount;
    /**
     * 录像列表
     */
    private List<ActivityRecord> records;
    /**
     * 剪辑列表
     */
    private List<ActivityClip> clips;


    public int getStatus() {
        return status;
    }

    /**
     * Overwrites this object's fields with other's only when both carry the same activityId,
     * compared with StringUtils.isEqual; a different id leaves this object untouched. other must
     * not be null, since its id is read first. activityId and createTime are not copied, and the
     * record and clip lists are assigned by reference, so both objects then share the same list
     * instances.
     */
    public void copyFrom(ActivityDetail other) {
        if (StringUtils.isEqual(activityId, other.activityId)) {
            activityName = other.activityName;
            activityDesc = other.activityDesc;
            activityTime = other.activityTime;
            activityCover = other.activityCover;
            publisherId = other.publisherId;
            publisherName = other.publisherName;
            status = other.status;
            readFlag = other.readFlag;
            recordCount = other.recordCount;
            clipCount = other.clipCount;
            records = other.records;
            clips = other.clips;
        }
    }

    public void setReadFlag(int readFlag) {
        this.readFlag = readFlag;
    }

    public void setActivityDesc(String desc) {
        this.activityDesc = desc;
    }

    public void setActivityId(String id) {
        this.activityId = id;
    }

    public void setActivityName(String name) {
        this.activityName = name;
    }

    public void setActivityTime(String time) {
        this.activityTime = time;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setPublisherName(String publisherName) {
        this.publisherName = publisherName;
    }

    public void setCreateTime(String creatTime) {
        this.createTime = creatTime;
    }

    /**
     * The list-item id is the activity id.
     */
    @Override
    public String getId() {
        return getActivityId();
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setActivityCover(String activityCover) {
        this.activityCover = activityCover;
    }

    public String getActivityCover() {
        return activityCover;
    }

    public String getActivityDesc() {
        return activityDesc;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public int getClipCount() {
        return clipCount;
    }

    public List<ActivityClip> getClips() {
        return clips;
    }

    public String getPublisherName() {
        return publisherName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getReadFlag() {
        return readFlag;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public List<ActivityRecord> getRecords() {
        return records;
    }

    public void setClips(List<ActivityClip> clips) {
        this.clips = clips;
    }

    public void setClipCount(int clipCount) {
        this.clipCount = clipCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setRecords(List<ActivityRecord> records) {
        this.records = records;
    }

    /**
     * Starts from the base ListItem JSON and adds this class's keys to it. The four ints are
     * always written, while putOpt leaves out any value that is null.
     */
    @Override
    public JSONObject toJson() {
        JSONObject root = super.toJson();

        try {
            root.put("status", getStatus());
            root.put("readFlag", getReadFlag());
            root.put("recordCount", getRecordCount());
            root.put("clipCount", getClipCount());

            root.putOpt("activityId", getActivityId());
            root.putOpt("activityName", getActivityName());
            root.putOpt("activityDesc", getActivityDesc());
            root.putOpt("activityTime", getActivityTime());
            root.putOpt("activityCover", getActivityCover());
            root.putOpt("publisherId", getPublisherId());
            root.putOpt("publisherName", getPublisherName());
            root.putOpt("createTime", getCreateTime());
            // Records and clips go out under recordList and clipList, the same keys fromJson
            // reads.
            root.putOpt("recordList", JsonArrayUtils.toJsonArray(getRecords()));
            root.putOpt("clipList", JsonArrayUtils.toJsonArray(getClips()));
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return root;
    }

    /**
     * The base parser runs before the null guard, so it also receives a null object; on null, this
     * class's own fields are left as they were.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        if (null == jsonObject) {
            return;
        }

        // Missing numeric keys read as 0, which for status equals STATUS_DRAFT, and missing text
        // keys read as empty text rather than null.
        setStatus(jsonObject.optInt("status"));
        setReadFlag(jsonObject.optInt("readFlag"));
        setRecordCount(jsonObject.optInt("recordCount"));
        setClipCount(jsonObject.optInt("clipCount"));
        setActivityId(jsonObject.optString("activityId"));
        setActivityName(jsonObject.optString("activityName"));
        setActivityDesc(jsonObject.optString("activityDesc"));
        setActivityTime(jsonObject.optString("activityTime"));
        setActivityCover(jsonObject.optString("activityCover"));
        setPublisherId(jsonObject.optString("publisherId"));
        setPublisherName(jsonObject.optString("publisherName"));
        setCreateTime(jsonObject.optString("createTime"));

        // Both lists are rebuilt from the JSON arrays, replacing any lists set before.
        setRecords(JsonArrayUtils.parseList(ActivityRecord.class, jsonObject.optJSONArray("recordList")));
        setClips(JsonArrayUtils.parseList(ActivityClip.class, jsonObject.optJSONArray("clipList")));
    }
}

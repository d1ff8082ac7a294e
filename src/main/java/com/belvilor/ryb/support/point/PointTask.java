/*
 * Points task model that fills its fields from JSON and writes them back through the ListItem
 * base, using server keys such as taskId, taskName and taskType that differ from the field names.
 * fromJson and toJson share the same keys. getProgressPoints turns the task id into the sort key
 * PointTaskListMessage uses to order the list.
 */
package com.belvilor.ryb.support.point;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;
import lib.common.base.util.CollectionUtils;

/**
 * 积分任务对象
 */
public class PointTask extends ListItem {

    // 一次性任务
    public static final int TYPE_ONE_TIME = 1;
    // 可重复的任务
    public static final int TYPE_REPEATABLE = 2;

    // 默认类型
    public static final int TYPE_DEFAULT = TYPE_ONE_TIME;

    /**
     * Stored under taskId in JSON, and returned by getId in place of the base's id.
     */
    private String taskId;
    private String name;
    private String desc;
    private int type;
    private int status;
    private int pointGet;
    private int maxPoint;
    private int completeNum;
    private int totalNum;

    /**
     * Starts from the base's JSON and adds these keys. putOpt leaves out null strings, while the
     * int fields are always written, zeros included. A JSONException is logged and the partly
     * filled object is still returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            object.putOpt("taskId", getId());
            object.putOpt("taskName", getName());
            object.putOpt("taskDesc", getDesc());
            object.put("taskType", getType());
            object.put("status", getStatus());
            object.put("pointGet", getPointGet());
            object.put("maxPoint", getMaxPoint());
            object.put("completeNum", getCompleteNum());
            object.put("totalNum", getTotalNum());

        } catch (JSONException e) {
            Logger.logException(e);
        }

        return object;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.taskId = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getId() {
        return this.taskId;
    }

    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public String getDesc() {
        return this.desc;
    }

    public int getCompleteNum() {
        return this.completeNum;
    }

    /**
     * Converts the id through CollectionUtils.parseInt with 0 as the fallback, so the list order
     * depends on task ids being numeric.
     */
    public int getProgressPoints() {
        return CollectionUtils.parseInt(getId(), 0);
    }

    public int getMaxPoint() {
        return this.maxPoint;
    }

    public int getPointGet() {
        return this.pointGet;
    }

    public int getStatus() {
        return this.status;
    }

    public int getTotalNum() {
        return this.totalNum;
    }

    public void setMaxPoint(int maxPoint) {
        this.maxPoint = maxPoint;
    }

    public void setPointGet(int pointGet) {
        this.pointGet = pointGet;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);

        if (object != null) {
            setId(object.optString("taskId"));
            setName(object.optString("taskName", null));
            setDesc(object.optString("taskDesc", null));
            // A missing taskType reads as 0, which matches neither TYPE_ONE_TIME nor
            // TYPE_REPEATABLE. The same zero default applies to every int key below.
            setType(object.optInt("taskType"));
            setStatus(object.optInt("status"));
            setPointGet(object.optInt("pointGet"));
            setMaxPoint(object.optInt("maxPoint"));
            setCompleteNum(object.optInt("completeNum"));
            setTotalNum(object.optInt("totalNum"));
        }
    }

    public void setCompleteNum(int completeNum) {
        this.completeNum = completeNum;
    }
}

/*
 * Extends Contact with group attributes (an IM group id, a description, a creation date, a member
 * count, a type and a sort value) and adds them to Contact's JSON form in both directions.
 * ContactCache stores these objects and indexes them by id and by IM group id.
 */
package com.belvilor.ryb.contact2;

import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: Group
 * <p>
 * Description: 群组信息
 * </p>
 */
public class Group extends Contact {
    /** imGroupId: 会话群组id */
    private String imGroupId;

    /** desc: 群组描述 */
    private String desc;

    /** createDate: 创建时间 */
    private String createDate;

    /** memberCount: 成员数量 */
    private int memberCount;

    /** type: 群组类型 */
    private int type;

    /** sort: 排序字段 */
    private int sort;

    /**
     * Starts from Contact's output, so memberList is written along with the group fields.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.putOpt("aid", getId());
            jsonObject.putOpt("name", getName());

            // putOpt skips null values, so unset string fields are left out of the JSON.
            jsonObject.putOpt("imGroupId", getImGroupId());
            jsonObject.putOpt("desc", getDesc());
            jsonObject.putOpt("createDate", getCreateDate());
            // The int fields are written with put and so always appear, even when they are 0.
            jsonObject.put("memberCount", getMemberCount());

            jsonObject.put("type", getType());
            jsonObject.put("sort", getSort());

        } catch (JSONException e) {
            Logger.logException(e);
        }

        return jsonObject;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // Contact's fromJson runs first, filling the id, the name and the sorted members before
        // the group fields are read.
        super.fromJson(jsonObject);

        if (jsonObject != null) {
            // Missing string keys come back as empty strings and missing numbers as 0 through
            // optString and optInt, so a group read from partial JSON has type, sort and
            // memberCount of 0.
            setImGroupId(jsonObject.optString("imGroupId"));

            setDesc(jsonObject.optString("desc"));
            setCreateDate(jsonObject.optString("createDate"));
            setMemberCount(jsonObject.optInt("memberCount"));

            setType(jsonObject.optInt("type"));
            setSort(jsonObject.optInt("sort"));
        }
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImGroupId(String imGroupId) {
        this.imGroupId = imGroupId;
    }

    /**
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * @return createDate
     */
    public String getCreateDate() {
        return createDate;
    }

    /**
     * @return desc
     */
    public String getDesc() {
        return desc;
    }

    /**
     * @return imGroupId
     */
    public String getImGroupId() {
        return imGroupId;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * @return memberCount
     */
    public int getMemberCount() {
        return memberCount;
    }

    /**
     * @return sort
     */
    public int getSort() {
        return sort;
    }
}

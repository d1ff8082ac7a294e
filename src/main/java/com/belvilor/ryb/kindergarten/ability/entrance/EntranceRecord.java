/*
 * One entry or leave event for a student: the card, the person who did the pickup, a snapshot
 * photo URL, the time and the type. fromJson and toJson map each field to the same JSON key,
 * except that type uses "receiveType". compareTo orders records newest first by their time text.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.StringUtils;

/**
 * EntranceRecord
 */
public class EntranceRecord extends JsonArrayUtils implements Comparable<EntranceRecord> {

    /**
     * 接收类型
     */
    public final static int TYPE_ENTER = 1;

    /**
     * 入园卡id
     */
    private String cardId;

    /**
     * 接送人的账号
     */
    private String userId;

    /**
     * 接送人的姓名
     */
    private String userName;

    /**
     * 手机号
     */
    private String mobile;

    /**
     * 接收cover
     */
    private String photoUrl;

    /**
     * 关系类型
     */
    private String relationType;

    /**
     * 接架时间
     */
    private String receiveTime;

    /**
     * 接收类型
     */
    private int type;

    /**
     * 备注
     */
    private String remark;

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        if (jsonObject != null) {
            // optString yields an empty string for a missing key, so parsed text fields are empty
            // rather than null.
            setCardId(jsonObject.optString("cardId"));
            setUserId(jsonObject.optString("userId"));
            setUserName(jsonObject.optString("userName"));
            setMobile(jsonObject.optString("mobile"));
            setPhotoUrl(jsonObject.optString("photoUrl"));
            setRelationType(jsonObject.optString("relationType"));
            setReceiveTime(jsonObject.optString("receiveTime"));
            // Stored from "receiveType"; a missing key gives 0, which is not TYPE_ENTER.
            setType(jsonObject.optInt("receiveType"));
            setRemark(jsonObject.optString("remark"));
        }
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRelationType(String relationType) {
        this.relationType = relationType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getType() {
        return type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCardId() {
        return cardId;
    }

    public String getReceiveDate() {
        String mReceiveDate = StringUtils.nullToEmpty(receiveTime);
        // Returns the first 8 characters of the receive time. If the time is shorter than 8
        // characters, or null, it is returned as is, so null can come back.
        return mReceiveDate.length() < 8 ? receiveTime : receiveTime.substring(0, 8);
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getRelationType() {
        return relationType;
    }

    public String getRemark() {
        return remark;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("cardId", getCardId());
            json.putOpt("userId", getUserId());
            json.putOpt("userName", getUserName());
            json.putOpt("mobile", getMobile());
            json.putOpt("photoUrl", getPhotoUrl());
            json.putOpt("relationType", getRelationType());
            json.putOpt("receiveTime", getReceiveTime());
            // put rather than putOpt, so "receiveType" is always written, even as 0.
            json.put("receiveType", getType());
            json.putOpt("remark", getRemark());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(@NonNull EntranceRecord another) {
        // Arguments are reversed (another before this), so sorting gives a descending order by
        // time text. For timestamps of the same format that is newest first.
        return StringUtils.compare(another.receiveTime, this.receiveTime);
    }
}

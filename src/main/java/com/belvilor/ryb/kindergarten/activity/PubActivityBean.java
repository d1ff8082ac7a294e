/*
 * Carries the body for publishing an activity: school id, gateway id, name, description, date,
 * target classes and recording channels. PublishActivityFragment fills in the text fields and
 * classes. ActivityRecordFragment reads the draft stored under DRAFT_KEY back into this class,
 * uses its channels to drive recording and then sends it. toJson and fromJson share one set of
 * keys on top of the NoOpRequest base.
 */
package com.belvilor.ryb.kindergarten.activity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.kindergarten.allbox.AllboxChannel;
import lib.common.base.data.json.JsonArrayUtils;

/**
 * 活动发布报文体
 */

public class PubActivityBean extends NoOpRequest {


    /**
     * Combined with the user through makeKey, so each user has their own draft entry.
     */
    public static final String DRAFT_KEY = "c_act_pub";
    /**
     * 幼儿园Id
     */
    private String nurId;
    /**
     * 网关Id
     */
    private String gatewayId;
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
     * 发布活动的班级列表
     */
    private List<ClassInfo> classes;
    /**
     * 活动视频录制通道列表
     */
    private List<AllboxChannel> channels;

    /**
     * putOpt leaves out null fields, so a bean built by PublishActivityFragment's submit, which
     * never sets the gateway, is written without a gatewayId key.
     */
    @Override
    public JSONObject toJson() {
        JSONObject root = super.toJson();
        try {
            root.putOpt("nurId", getNurId());
            root.putOpt("gatewayId", getGatewayId());
            root.putOpt("activityName", getActivityName());
            root.putOpt("activityDesc", getActivityDesc());
            root.putOpt("activityTime", getActivityTime());
            // Classes and channels go out as arrays under classList and channelList, the keys
            // fromJson reads back.
            root.putOpt("classList", JsonArrayUtils.toJsonArray(getClasses()));
            root.putOpt("channelList", JsonArrayUtils.toJsonArray(getChannels()));

        } catch (JSONException e) {
            Logger.logException(e);
        }

        return root;
    }

    public void setClasses(List<ClassInfo> classes) {
        this.classes = classes;
    }

    public void setNurId(String nurId) {
        this.nurId = nurId;
    }

    public void setGatewayId(String gatewayId) {
        this.gatewayId = gatewayId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public void setActivityTime(String activityTime) {
        this.activityTime = activityTime;
    }

    public void setChannels(List<AllboxChannel> channels) {
        this.channels = channels;
    }



    public String getActivityDesc() {
        return activityDesc;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getActivityTime() {
        return activityTime;
    }

    public List<AllboxChannel> getChannels() {
        return channels;
    }

    public List<ClassInfo> getClasses() {
        return classes;
    }

    public String getGatewayId() {
        return gatewayId;
    }

    public String getNurId() {
        return nurId;
    }

    /**
     * The base parser runs before the null guard; on null input this class keeps its fields.
     * Missing text keys come back as empty text, so a draft without a gateway yields an empty
     * gateway id rather than null.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        if (null == jsonObject) {
            return;
        }

        setNurId(jsonObject.optString("nurId"));
        setGatewayId(jsonObject.optString("gatewayId"));
        setActivityName(jsonObject.optString("activityName"));
        setActivityDesc(jsonObject.optString("activityDesc"));
        setActivityTime(jsonObject.optString("activityTime"));

        // Both lists are replaced by what the arrays parse to; the channels then feed the record
        // page's grid and id list.
        setClasses(JsonArrayUtils.parseList(ClassInfo.class, jsonObject.optJSONArray("classList")));
        setChannels(JsonArrayUtils.parseList(AllboxChannel.class, jsonObject.optJSONArray("channelList")));
    }
}

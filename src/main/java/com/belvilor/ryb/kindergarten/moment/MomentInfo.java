/*
 * Class moment model that maps PublishedInfo's fields onto the moment's JSON keys. toJson starts
 * from the base object and adds contentId, dynTitle, dynDesc, the user fields, times, counts and
 * four optional lists; fromJson lets the base read first and then sets each field from the same
 * keys. The detail page reads it for its header, the publish page fills it as its entity, and
 * MomentPostMessage builds one from a queued task's bean.
 */
package com.belvilor.ryb.kindergarten.moment;

import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.d.user.Student;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.entity.resource.ResourceInfo;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;

/**
 * 课堂动态实体类
 * 
 */
public class MomentInfo extends PublishedInfo {

    /**
     * Read through getIdentifyStatus. It is written as "identifyStatus" in JSON.
     */
    private int identifyStatus;
    /**
     * Written and read as "dynType"; MomentPublishFragment.fillEntity copies the bean's status
     * into it.
     */
    private int type;

    /**
     * 获取识别状态
     * 
     */
    public int getIdentifyStatus() {
        return identifyStatus;
    }

    public int getType() {
        return type;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jObj = super.toJson();
        try {
            // putOpt leaves a key out when its value is null, so missing strings produce no key,
            // while the int fields below always go out through put.
            jObj.putOpt("contentId", getId());
            jObj.putOpt("dynTitle", getTitle());
            jObj.putOpt("dynDesc", getDescription());
            jObj.putOpt("userId", getUserId());
            jObj.putOpt("userName", getUserName());
            jObj.putOpt("userAvatar", getUserAvatar());
            jObj.putOpt("recordTime", getRecordTime());
            jObj.putOpt("postTime", getPostTime());
            jObj.put("visitType", getVisitType());
            jObj.put("dynType", getType());

            jObj.put("identifyStatus", getIdentifyStatus());

            jObj.put("commentCount", getCommentCount());
            jObj.put("shareCount", getShareCount());
            jObj.put("browseCount", getBrowseCount());
            // The four lists are written only when non-empty, so a null list and an empty one give
            // the same JSON, with no key.
            if ((CollectionUtils.size(getLabels()) > 0)) {
                jObj.putOpt("labelList", JsonArrayUtils.toJsonArray(getLabels()));
            }
            if ((CollectionUtils.size(getItems()) > 0)) {
                jObj.putOpt("resList", JsonArrayUtils.toJsonArray(getItems()));
            }
            if ((CollectionUtils.size(getAttachments()) > 0)) {
                jObj.put("classList", JsonArrayUtils.toJsonArray(getAttachments()));
            }
            if ((CollectionUtils.size(getRelatedList()) > 0)) {
                jObj.put("studentList", JsonArrayUtils.toJsonArray(getRelatedList()));
            }
        }
        catch (JSONException e) {
            // A failed put is logged and the partly built object is returned.
            Logger.logException(e);
        }
        return jObj;
    }

    /**
     * 设置类型
     * 
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setIdentifyStatus(int identifyStatus) {
        this.identifyStatus = identifyStatus;
    }

    @Override
    public void fromJson(JSONObject jObj) {
        super.fromJson(jObj);

        // With no JSON object, only the base's fromJson runs and every field here is left
        // unchanged.
        if (jObj == null) {
            return;
        }

        // An absent contentId becomes an empty string, while the other string fields below default
        // to null.
        setId(jObj.optString("contentId"));
        setTitle(jObj.optString("dynTitle", null));
        setDescription(jObj.optString("dynDesc", null));

        setUserId(jObj.optString("userId", null));
        setUserName(jObj.optString("userName", null));
        setUserAvatar(jObj.optString("userAvatar", null));

        setRecordTime(jObj.optString("recordTime", null));
        setPostTime(jObj.optString("postTime", null));

        // Absent numbers read as 0; a visitType of 0 shows the range layout and hides the
        // relatives line in the detail header.
        setVisitType(jObj.optInt("visitType"));
        setType(jObj.optInt("dynType"));

        setIdentifyStatus(jObj.optInt("identifyStatus"));

        setCommentCount(jObj.optInt("commentCount"));
        setShareCount(jObj.optInt("shareCount"));
        setBrowseCount(jObj.optInt("browseCount"));

        setLabels(JsonArrayUtils.parseList(TagItem.class,
                jObj.optJSONArray("labelList")));
        setItems(JsonArrayUtils.parseList(ResourceInfo.class,
                jObj.optJSONArray("resList")));
        setAttachments(JsonArrayUtils.parseList(ClassInfo.class,
                jObj.optJSONArray("classList")));
        setRelatedList(JsonArrayUtils.parseList(Student.class,
                jObj.optJSONArray("studentList")));
    }

}

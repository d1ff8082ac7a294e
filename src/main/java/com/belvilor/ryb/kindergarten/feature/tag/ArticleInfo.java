/*
 * Maps a published article between its JSON wire form and the PublishedInfo fields it inherits,
 * adding only a content-type id. toJson starts from the base class output and then writes article
 * keys over it. fromJson reads the base fields first and then overwrites them from the same
 * article keys. Both directions therefore agree on names such as contentId for the id and
 * completeCount for the status.
 */
package com.belvilor.ryb.kindergarten.feature.tag;

import com.belvilor.app.util.Logger;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.d.user.Student;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleInfo extends PublishedInfo {

    // 内容类型
    private int functionId;

    /**
     * Returns the content type read from functionId; TagFilterFragment uses it as each row's view
     * type.
     */
    public int getFunctionId() {
        return functionId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = super.toJson();

        // A JSONException stops writing at the failing key, but the object is still returned with
        // the keys put before it.
        try {
            // putOpt leaves out keys whose value is null, so unset string fields are absent rather
            // than written as JSON null.
            obj.putOpt("contentId", getId());
            obj.putOpt("articleDesc", getDescription());
            obj.putOpt("userId", getUserId());
            obj.putOpt("userName", getUserName());
            obj.putOpt("userAvatar", getUserAvatar());
            obj.putOpt("recordTime", getRecordTime());
            obj.putOpt("postTime", getPostTime());
            obj.put("functionId", getFunctionId());
            obj.put("visitType", getVisitType());
            obj.put("shareCount", getShareCount());
            obj.put("browseCount", getBrowseCount());
            obj.put("completeCount", getStatus());
            obj.put("commentCount", getCommentCount());

            // Each list is written only when it holds at least one element, so an empty or null
            // list produces no key at all.
            if (CollectionUtils.size(getLabels()) > 0) {
                obj.putOpt("labelList", JsonArrayUtils.toJsonArray(getLabels()));
            }

            if (CollectionUtils.size(getItems()) > 0) {
                obj.putOpt("resList", JsonArrayUtils.toJsonArray(getItems()));
            }

            if (CollectionUtils.size(getAttachments()) > 0) {
                obj.put("classList", JsonArrayUtils.toJsonArray(getAttachments()));
            }

            if (CollectionUtils.size(getRelatedList()) > 0) {
                obj.put("studentList", JsonArrayUtils.toJsonArray(getRelatedList()));
            }

        } catch (JSONException e) {
            Logger.logException(e);
        }

        return obj;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);

        if (obj != null) {
            // A missing contentId becomes an empty string, while the other text fields fall back
            // to null and missing numbers read as 0.
            setId(obj.optString("contentId"));
            setDescription(obj.optString("articleDesc", null));
            setUserId(obj.optString("userId", null));
            setUserName(obj.optString("userName", null));
            setUserAvatar(obj.optString("userAvatar", null));
            setRecordTime(obj.optString("recordTime", null));
            setPostTime(obj.optString("postTime", null));

            setFunctionId(obj.optInt("functionId"));
            setVisitType(obj.optInt("visitType"));
            setShareCount(obj.optInt("shareCount"));
            setStatus(obj.optInt("completeCount"));
            setBrowseCount(obj.optInt("browseCount"));
            setCommentCount(obj.optInt("commentCount"));

            // Each array is parsed into its own element class; when the key is missing, parseList
            // is given null.
            setLabels(JsonArrayUtils.parseList(TagItem.class, obj.optJSONArray("labelList")));
            setItems(JsonArrayUtils.parseList(ResourceInfo.class, obj.optJSONArray("resList")));
            setAttachments(JsonArrayUtils.parseList(ClassInfo.class, obj.optJSONArray("classList")));
            setRelatedList(JsonArrayUtils.parseList(Student.class, obj.optJSONArray("studentList")));
        }
    }
}

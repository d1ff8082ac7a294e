/*
 * Maps one feed entry to and from JSON on top of the fields PublishedInfo already handles. toJson
 * first takes the superclass object and then adds these keys. fromJson first lets the superclass
 * read and then reads the same key names back, so a round trip keeps each field. dynType and
 * functionId are the only state the class adds, and DynamicListRequest uses functionId to decide
 * where an entry goes in the list.
 */
package com.belvilor.ryb.kindergarten.b.dynamic;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.publish.PublishedInfo;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicItem extends PublishedInfo {

    /**
     * Read from and written to the "dynType" key, and exposed through getType.
     */
    private int dynType;
    /**
     * DynamicListRequest sorts entries by this value; it checks 4, 30, 33 and 48.
     */
    private int functionId;

    @Override
    public JSONObject toJson() {
        // The keys below are added to the superclass JSON; put and putOpt replace a key the
        // superclass already wrote.
        JSONObject json = super.toJson();
        try {
            // putOpt leaves the key out when the value is null, while the put calls for ints
            // always write a value, including 0.
            json.putOpt("contentId", getId());
            json.putOpt("dynTitle", getTitle());
            json.putOpt("dynDesc", getDescription());
            json.putOpt("userId", getUserId());
            json.putOpt("userName", getUserName());
            json.putOpt("userAvatar", getUserAvatar());
            json.putOpt("recordTime", getRecordTime());
            json.putOpt("postTime", getPostTime());
            json.put("functionId", getFunctionId());
            json.put("visitType", getVisitType());
            json.put("dynType", getType());
            json.put("status", getStatus());

            json.put("shareCount", getShareCount());
            json.put("browseCount", getBrowseCount());
            json.put("completeCount", getCompleteCount());
            json.put("commentCount", getCommentCount());

            // Each list key is written only when its list has at least one element, so an empty
            // list leaves the key out.
            if (CollectionUtils.size(getLabels()) > 0) {
                json.putOpt("labelList", JsonArrayUtils.toJsonArray(getLabels()));
            }

            if (CollectionUtils.size(getItems()) > 0) {
                json.putOpt("resList", JsonArrayUtils.toJsonArray(getItems()));
            }

            // Attachments go under "classList" and the related list under "studentList", which
            // fromJson parses as ClassInfo and Student.
            if (CollectionUtils.size(getAttachments()) > 0) {
                json.put("classList", JsonArrayUtils.toJsonArray(getAttachments()));
            }

            if (CollectionUtils.size(getRelatedList()) > 0) {
                json.put("studentList", JsonArrayUtils.toJsonArray(getRelatedList()));
            }
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        // The superclass is called before the null check, so it also receives a null object.
        super.fromJson(json);
        if (json == null) {
            return;
        }

        // Without a default, optString returns an empty string for a missing key, while the string
        // fields below fall back to null.
        setId(json.optString("contentId"));
        setTitle(json.optString("dynTitle", null));
        setDescription(json.optString("dynDesc", null));

        setUserId(json.optString("userId", null));
        setUserName(json.optString("userName", null));
        setUserAvatar(json.optString("userAvatar", null));

        setRecordTime(json.optString("recordTime", null));
        setPostTime(json.optString("postTime", null));

        // optInt gives 0 when a key is missing or not numeric.
        setFunctionId(json.optInt("functionId"));
        setVisitType(json.optInt("visitType"));
        setDynType(json.optInt("dynType"));
        setStatus(json.optInt("status"));

        setShareCount(json.optInt("shareCount"));
        setCompleteCount(json.optInt("completeCount"));
        setBrowseCount(json.optInt("browseCount"));
        setCommentCount(json.optInt("commentCount"));

        // Each list is parsed into its own element type, under the same key that toJson writes.
        setLabels(JsonArrayUtils.parseList(TagItem.class, json.optJSONArray("labelList")));
        setItems(JsonArrayUtils.parseList(ResourceInfo.class, json.optJSONArray("resList")));
        setAttachments(JsonArrayUtils.parseList(ClassInfo.class, json.optJSONArray("classList")));
        setRelatedList(JsonArrayUtils.parseList(Student.class, json.optJSONArray("studentList")));
    }


    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public void setDynType(int dynType) {
        this.dynType = dynType;
    }

    public int getType() {
        return dynType;
    }

    public int getFunctionId() {
        return functionId;
    }
}

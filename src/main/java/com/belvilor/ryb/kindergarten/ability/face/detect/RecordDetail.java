/*
 * Extends a growth record with a list of recognized clips, which toJson and fromJson carry under
 * the clipList key. fromJson also replaces the record's items from videoList when that key is
 * present. mergeClips appends the clips to the item list so both can be handled as one resource
 * list.
 */
package com.belvilor.ryb.kindergarten.ability.face.detect;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;

import lib.common.base.data.json.JsonArrayUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述:  识别记录详情
 */
public class RecordDetail extends GrowRecord {

    /**
     * 识别到的小视频列表
     */
    private List<FaceClip> clipList;

    public List<FaceClip> getClipList() {
        return clipList;
    }

    /**
     * 功能描述：合并列表
     */
    public void mergeClips() {
        // A missing item list is replaced by a new empty one, so setItems always receives a
        // non-null list; items [a, b] with clips [c] become [a, b, c].
        List<ResourceInfo> itemList = getItems();
        if (null == itemList) {
            itemList = new ArrayList<>();
        }

        if (null != clipList) {
            itemList.addAll(clipList);
        }

        setItems(itemList);
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            jsonObject.put("clipList", JsonArrayUtils.toJsonArray(getClipList()));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    public void setClipList(List<FaceClip> clipList) {
        this.clipList = clipList;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {

        super.fromJson(jsonObject);

        if (null != jsonObject) {
            setClipList(JsonArrayUtils.parseList(FaceClip.class, jsonObject.optJSONArray("clipList")));
            // The parent's items are overwritten only when videoList exists; otherwise whatever
            // super.fromJson set is kept.
            if (jsonObject.has("videoList")) {
                setItems(JsonArrayUtils.parseList(ResourceInfo.class, jsonObject.optJSONArray("videoList")));
            }
        }
    }
}

/*
 * Maps one activity recording between the object and its JSON form. toJson writes the record id,
 * resource id and the inherited url, cover and duration under record-specific keys, and fromJson
 * reads the same keys back.
 */
package com.belvilor.ryb.kindergarten.activity;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import lib.app.base.media.MediaItem;
import lib.app.base.media.MediaItemInfo;

/**
 * 活动录像数据
 */

public class ActivityRecord extends MediaItem implements MediaItemInfo {
    private String recordId;
    private String resId;

    @Override
    public JSONObject toJson( ) {
        JSONObject jsonObject = new JSONObject( );
        try {
            // putOpt leaves out any null value, so an unset id, url or cover drops its key, while
            // the duration uses put and is always written.
            jsonObject.putOpt("recordId", getId( ));
            jsonObject.putOpt("resId", getResId( ));
            jsonObject.putOpt("recordUrl", getUrl( ));
            jsonObject.putOpt("recordCover", getCover( ));
            jsonObject.put("recordDuration", getDuration( ));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    public void setRecordId(String mId) {
        this.recordId = mId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    @Override
    public String getId( ) {
        return recordId;
    }

    public String getResId( ) {
        return resId;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // A null object leaves all fields as they were.
        if (null == jsonObject) {
            return;
        }

        // optString and optInt fall back to empty text and 0 for missing keys, so a parsed record
        // never holds null ids.
        setRecordId(jsonObject.optString("recordId"));
        setResId(jsonObject.optString("resId"));
        setUrl(jsonObject.optString("recordUrl"));
        setCover(jsonObject.optString("recordCover"));
        setDuration(jsonObject.optInt("recordDuration"));
    }
}

/*
 * Maps one activity clip between the object and its JSON form. toJson writes the clip id, resource
 * id and the inherited url, cover and duration under clip-specific keys, and fromJson reads the
 * same keys back, so the two stay symmetric.
 */
package com.belvilor.ryb.kindergarten.activity;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import lib.app.base.media.MediaItem;
import lib.app.base.media.MediaItemInfo;

/**
 * 活动剪辑数据
 */

public class ActivityClip extends MediaItem implements MediaItemInfo {
    private String clipId;
    private String resId;

    @Override
    public JSONObject toJson( ) {
        JSONObject jsonObject = new JSONObject( );
        try {
            // putOpt leaves out any null value, so an unset id, url or cover drops its key, while
            // the duration uses put and is always written.
            jsonObject.putOpt("clipId", getId( ));
            jsonObject.putOpt("resId", getResId( ));
            jsonObject.putOpt("clipVideoUrl", getUrl( ));
            jsonObject.putOpt("clipCover", getCover( ));
            jsonObject.put("clipDuration", getDuration( ));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    public void setClipId(String mId) {
        this.clipId = mId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    @Override
    public String getId( ) {
        return clipId;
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

        // optString and optInt fall back to empty text and 0 for missing keys, so a parsed clip
        // never holds null ids.
        setClipId(jsonObject.optString("clipId"));
        setResId(jsonObject.optString("resId"));
        setUrl(jsonObject.optString("clipVideoUrl"));
        setCover(jsonObject.optString("clipCover"));
        setDuration(jsonObject.optInt("clipDuration"));
    }
}

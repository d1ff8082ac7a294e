/*
 * Note request with six fields (type, notes id, theme id, activity id, description and resource
 * URL), serialized to and from JSON on top of NoOpRequest. toJson always writes type, but putOpt
 * leaves out any field that is null. fromJson reads all six with optInt and optString, so a
 * missing key becomes 0 or an empty string, never null. The note fragment stores this object with
 * toString and reads it back with parseJson.
 */
package com.belvilor.ryb.kindergarten.theme.note;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.core.json.request.NoOpRequest;

public class ThemeNoteInfo extends NoOpRequest {
    /**
     * The note fragment uses TYPE_1 when notesId is empty and TYPE_2 otherwise.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    private int    type;
    private String themeId;
    private String activityId;
    private String notesId;
    private String notesDesc;
    private String resUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getNotesId() {
        return notesId;
    }

    public void setNotesId(String notesId) {
        this.notesId = notesId;
    }

    public String getNotesDesc() {
        return notesDesc;
    }

    public void setNotesDesc(String notesDesc) {
        this.notesDesc = notesDesc;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();

        // A JSONException is only printed, and the object is returned with whatever fields were
        // already put.
        try {
            object.put("type", getType());
            object.putOpt("notesId", getNotesId());
            object.putOpt("themeId", getThemeId());
            object.putOpt("activityId", getActivityId());
            object.putOpt("notesDesc", getNotesDesc());
            object.putOpt("resUrl", getResUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);

        // A null json leaves every field unchanged after the superclass call.
        if (json != null) {
            setType(json.optInt("type"));
            setNotesId(json.optString("notesId"));
            setThemeId(json.optString("themeId"));
            setActivityId(json.optString("activityId"));
            setNotesDesc(json.optString("notesDesc"));
            setResUrl(json.optString("resUrl"));
        }
    }
}

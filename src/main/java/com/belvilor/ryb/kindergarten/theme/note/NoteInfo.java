/*
 * Holds one note tied to a term activity and an educational activity, with optional text, an
 * audio/video address and a post time, and converts it to and from JSON. toJson and fromJson use
 * the same key names, and getId returns noteId, so base-class code that reads the id sees the note
 * ID.
 */
package com.belvilor.ryb.kindergarten.theme.note;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备注信息
 *
 */
public class NoteInfo extends ListItem {

    /** 备注 ID */
    private String noteId;

    /** 学期活动ID */
    private String themeId;

    /** 学期活动名称 */
    private String themeName;

    /** 教育活动ID */
    private String activityId;

    /** 教育活动名称 */
    private String activityName;

    /** 文本内容 */
    private String notesDesc;

    /** 音视频资源地址 */
    private String resUrl;

    /** 发布时间 */
    private String postTime;

    @Override
    public JSONObject toJson() {

        // The base class's JSON is the starting point, so any fields it writes are kept next to
        // these.
        JSONObject json = super.toJson();

        try {
            // putOpt leaves a key out when its value is null, so fields that were never set do not
            // appear in the output.
            json.putOpt("notesId", getId());
            json.putOpt("themeId", getThemeId());
            json.putOpt("themeName", getThemeName());
            json.putOpt("activityId", getActivityId());
            json.put("activityName", getActivityName());
            json.putOpt("notesDesc", getNotesDesc());
            json.putOpt("resUrl", getResUrl());
            json.putOpt("postTime", getPostTime());
        }
        catch (JSONException e) {
            // A JSON error is only logged. The object is still returned with whatever keys were
            // written before the failure.
            Logger.logException(e);
        }

        return json;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setNotesDesc(String notesDesc) {
        this.notesDesc = notesDesc;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNotesDesc() {
        return notesDesc;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    /**
     * This override makes ListItem's id the note ID. NoteGroup.addNote deduplicates by this value,
     * and an empty value marks a grid placeholder.
     */
    @Override
    public String getId() {
        return noteId;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getThemeId() {
        return themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public String getPostTime() {
        return postTime;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    @Override
    public void fromJson(JSONObject json) {

        super.fromJson(json);

        // A null object leaves every field as it was after the base parse.
        if (null != json) {
            // optString returns an empty string for a missing key, so after parsing these fields
            // are empty rather than null.
            setNoteId(json.optString("notesId"));
            setThemeId(json.optString("themeId"));
            // When "themeName" is missing, the value under "resName" is used. If both are missing,
            // the name is empty.
            setThemeName(json.optString("themeName", json.optString("resName")));
            setActivityId(json.optString("activityId"));
            setActivityName(json.optString("activityName"));
            setNotesDesc(json.optString("notesDesc"));
            setResUrl(json.optString("resUrl"));
            setPostTime(json.optString("postTime"));
        }
    }
}

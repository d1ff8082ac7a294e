/*
 * Holds one theme: its grade stage, parent id, begin and end dates, cover URL and activities, on
 * top of the id, name, description and post time handled by PublishedInfo. toJson and fromJson map
 * these fields onto server names such as themeName, themePreviewData and themeStage. The
 * OptionItem methods expose the id and name as key and value. A theme can also turn itself into a
 * TagItem link and wrap its cover URL in a ResourceInfo.
 */
package com.belvilor.ryb.kindergarten.theme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.kindergarten.ability.theme.activity.ActivityItem;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.model.option.OptionItem;

/**
 * 功能：主题
 */
public class ThemeInfo extends PublishedInfo implements OptionItem {

    /** 托班 */
    public static final int STAGE_TODDLER = 1;

    /** 小班 */
    public static final int STAGE_SMALL = 2;

    /** 中班 */
    public static final int STAGE_MIDDLE = 3;

    /** 大班 */
    public static final int STAGE_LARGE = 4;

    /**
     * 主题所属年级<br>
     * 1 托班<br>
     * 2 小班<br>
     * 3 中班<br>
     * 4 大班
     */
    private int stage;

    /**
     * Serialised as parentId. The manager screen collects these ids as the themes already bound to
     * a class.
     */
    private String parentId;

    /**
     * 主题开始时间
     */
    private String beginDate;

    /**
     * 主题结束时间
     */
    private String endDate;

    /**
     * 主题封面URL
     */
    private String coverUrl;

    /**
     * 主题包含的活动集合
     */
    private List<ActivityItem> activities;

    public boolean hasActivities() {
        // Returns true only for a non-null, non-empty list; unlike getActivities, it never creates
        // the list.
        return activities != null && !activities.isEmpty();
    }

    public TagItem toLinkInfo() {
        TagItem info = new TagItem();
        // Type 1 with code 36; the detail screen reports the same 36 as its page type.
        info.setType(1);
        info.setCode(36);
        info.setId(getId());
        info.setName(getName());
        return info;
    }

    public List<ActivityItem> getActivities() {
        // Creates an empty list on first access, so callers can add to it and toJson always writes
        // an array.
        if (activities == null) {
            activities = new ArrayList<>();
        }
        return activities;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public boolean hasCover() {
        // An empty string counts as no cover, which matters because fromJson's optString stores an
        // empty string when the field is missing.
        return coverUrl != null && !coverUrl.isEmpty();
    }

    /**
     * 主题封面（themePreviewData）作为一张图片资源
     */
    public ResourceInfo getCover() {
        // Each call builds a new ResourceInfo with only the URL set.
        ResourceInfo cover = new ResourceInfo();
        cover.setUrl(coverUrl);
        return cover;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getParentId() {
        return parentId;
    }

    public int getStage() {
        return stage;
    }

    /**
     * 移除主题活动
     *
     * @param activity 主题活动
     */
    public void removeActivity(ActivityItem activity) {
        if (hasActivities()) {
            // List.remove drops the first element equal to the activity, and does nothing if none
            // matches.
            activities.remove(activity);
        }
    }

    public void setActivities(List<ActivityItem> activities) {
        this.activities = activities;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("themeId", getId());
            json.putOpt("themeName", getName());
            json.putOpt("themeDesc", getDescription());
            json.putOpt("themeBeginDate", getBeginDate());
            json.putOpt("themeEndDate", getEndDate());
            json.putOpt("themePreviewData", getCoverUrl());
            json.putOpt("postTime", getPostTime());
            json.putOpt("parentId", getParentId());
            // Uses put rather than putOpt, so the stage is always written; an unset stage goes out
            // as 0.
            json.put("themeStage", getStage());
            // Because of getActivities, an absent list is written as an empty array rather than
            // left out.
            json.putOpt("themeActivityList", JsonArrayUtils.toJsonArray((Collection) getActivities()));
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);

        if (json != null) {
            // optString yields an empty string for each missing text field, so parsing never
            // leaves these fields null.
            setId(json.optString("themeId"));
            setName(json.optString("themeName"));
            setDescription(json.optString("themeDesc"));
            setBeginDate(json.optString("themeBeginDate"));
            setEndDate(json.optString("themeEndDate"));
            setCoverUrl(json.optString("themePreviewData"));
            setPostTime(json.optString("postTime"));
            setParentId(json.optString("parentId"));
            // A missing stage parses as 0, which matches none of the STAGE constants.
            setStage(json.optInt("themeStage"));
            List<ActivityItem> activities = JsonArrayUtils.parseList(ActivityItem.class,
                json.optJSONArray("themeActivityList"));
            setActivities(activities);
        }

    }

    @Override
    public String getKey() {
        // The key and value let a theme appear directly as an option in selectors.
        return getId();
    }

    @Override
    public String getValue() {
        return getName();
    }

}

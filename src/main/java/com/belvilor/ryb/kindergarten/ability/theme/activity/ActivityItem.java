/*
 * One theme activity as an id and a name. It works as a dropdown option (key is the id, value is
 * the name), as a tag entity, and as JSON under activityId and activityName.
 * ThemeActivitySelectFragment lists these items, and on confirm it puts the theme's name in front
 * of the chosen name through setTheme.
 */
package com.belvilor.ryb.kindergarten.ability.theme.activity;

import common.lib.base.model.ListItem;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.kindergarten.theme.ThemeInfo;

import lib.common.base.model.option.OptionItem;
import lib.common.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主题活动简要信息
 *
 */
public class ActivityItem extends ListItem implements OptionItem {
    // 基础信息
    private String id;
    private String name;

    /**
     * Each call prepends again: theme "Spring" with name "Kite" gives "Spring·Kite"; a null theme
     * changes nothing.
     */
    public void setTheme(ThemeInfo theTheme) {
        if (theTheme != null) {
            setName(StringUtils.concat(theTheme.getName(), "·", getName()));
        }
    }

    public void setId(String activityId) {
        this.id = activityId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    @Override
    public String getKey() {
        return getId();
    }

    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return getName();
    }

    public TagItem toEntity() {
        TagItem item = new TagItem();

        // Type 1 with code 37 is the pair that ThemeActivityTagView shows under its activity
        // label.
        item.setType(1);
        item.setCode(37);
        item.setId(getId());
        item.setName(getName());

        return item;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // putOpt skips null values, so a missing id or name is left out of the object.
            jsonObject.putOpt("activityId", getId());
            jsonObject.putOpt("activityName", getName());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return jsonObject;
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        if (jsonObject != null) {
            // optString returns an empty string for an absent key, so after parsing neither field
            // is null.
            setId(jsonObject.optString("activityId"));

            setName(jsonObject.optString("activityName"));
        }
    }
}

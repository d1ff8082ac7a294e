/*
 * Extends the base photo item with a selection flag that travels with it through JSON: toJson adds
 * it under "sel" on top of the base fields and fromJson reads it back, so a list keeps its choices
 * after a serialized round trip.
 */
package com.belvilor.app.plugin.image.select.browse;

import com.belvilor.app.util.Logger;

import lib.android.base.model.BaseItem;
import lib.common.base.model.PhotoInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片信息
 *
 */

public class SelectPhotoItem extends BaseItem {

    // 是否选择
    private boolean selected;

    public SelectPhotoItem() {
        selected = false;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public JSONObject toJson() {

        JSONObject json = super.toJson();

        try {
            json.put("sel", selected);
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }

    public SelectPhotoItem(PhotoInfo photoInfo) {
        setUrl(photoInfo.getUrl());
        setThumbUrl(photoInfo.getPreviewUrl());
    }

    @Override
    public void fromJson(JSONObject object) {

        super.fromJson(object);

        if (object == null) {
            return;
        }

        // optBoolean yields false when "sel" is absent, so items serialized without the flag load
        // as unselected.
        selected = object.optBoolean("sel");
    }
}

/*
 * Holds one ad record and converts it to and from JSON under fixed keys. position is a string of
 * slot digits, and isInPosition tests whether a slot number occurs in it, so one ad can sit in
 * several slots (startup 0, popup 1, banner 2). toJson and fromJson each call the superclass first
 * and then handle the six ad fields, so their key names must stay in step.
 */
package com.belvilor.ryb.support.ad;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位数据
 */
public class AdItem extends ListItem {

    public static final int POSITION_STARTUP = 0;
    public static final int POSITION_POPUP = 1;
    public static final int POSITION_BANNER = 2;

    private String id;

    private String title;

    private String content;

    private String coverUrl;

    private String detailPageLink;

    private String position;

    public boolean isInPosition(int pos) {
        // A substring test, not a parse: "02" matches slots 0 and 2, and "12" matches 1 and 2. A
        // null or empty position matches nothing.
        return !StringUtils.isEmpty(position) && position.contains(Integer.toString(pos));
    }

    public void setDetailPageLink(String detailPageLink) {
        this.detailPageLink = detailPageLink;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getDetailPageLink() {
        return detailPageLink;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getContent() {
        return content;
    }

    public String getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt skips null values, so unset fields are left out instead of written as null;
            // the id goes under promotAdID.
            json.putOpt("promotAdID", getId());
            json.putOpt("title", getTitle());
            json.putOpt("content", getContent());
            json.putOpt("coverUrl", getCoverUrl());
            json.putOpt("detailPageLink", getDetailPageLink());
            json.putOpt("adPosition", getPosition());

        } catch (JSONException e) {
            Logger.logException(e);
        }

        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // A null json still reaches the superclass; only the ad fields are skipped.
        if (null != json) {
            // optString returns an empty string for a missing key, so after parsing no field is
            // null.
            setId(json.optString("promotAdID"));
            setTitle(json.optString("title"));
            setContent(json.optString("content"));
            setCoverUrl(json.optString("coverUrl"));
            setDetailPageLink(json.optString("detailPageLink"));
            setPosition(json.optString("adPosition"));
        }
    }
}

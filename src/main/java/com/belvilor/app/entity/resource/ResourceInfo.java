/*
 * Media item (image, audio or video, chosen by the type code) that can be built from any PhotoInfo
 * and picks preview and cover addresses with fallbacks. It maps itself to and from JSON under its
 * own keys, on top of the ListItem fields. writeToJson and readFromJson delegate to toJson and
 * fromJson, so both serialization paths use the same keys. fromJson only overwrites fields whose
 * keys are present, so it can merge a partial object into an existing one.
 */
package com.belvilor.app.entity.resource;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import lib.common.base.model.PhotoInfo;

/**
 * 已发布内容中的媒体资源（图片、音频、视频）
 */
public class ResourceInfo extends ListItem implements PhotoInfo {

    /** 0 图片，1 音频，2 视频 */
    private int type;
    private String url;
    /** 缩略图地址 */
    private String thumbUrl;
    /** 所属内容的 id 与标题 */
    private String contentId;
    private String title;
    private String name;
    private String desc;
    private int seq;
    private String faceId;
    private String createTime;

    public ResourceInfo() {
    }

    /**
     * 由本地或其他媒体信息创建
     */
    public ResourceInfo(PhotoInfo info) {
        // A null source leaves every field at its default, so type is 0 (image) and both URLs are
        // null.
        if (null != info) {
            type = info.getType();
            url = info.getUrl();
            // The source's preview address is stored as the thumbnail, so a PhotoInfo without a
            // separate thumbnail gets its own URL here.
            thumbUrl = info.getPreviewUrl();
            desc = info.getDesc();
        }
    }

    /**
     * @return info 本身（已是 ResourceInfo 时）或由它创建的 ResourceInfo
     */
    public static ResourceInfo of(PhotoInfo info) {
        // A ResourceInfo comes back as the same instance, so changes to the result also change the
        // argument. Any other PhotoInfo, or null, yields a new object.
        return info instanceof ResourceInfo ? (ResourceInfo) info : new ResourceInfo(info);
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * @return 大图：图片为资源本身，音视频为封面（缩略图）
     */
    public String getCoverUrl() {
        // Example: type 0 returns url. Type 2 with an empty thumbUrl also ends at url, through the
        // fallback in getPreviewUrl.
        return 0 == type ? url : getPreviewUrl();
    }

    /**
     * @return 缩略图；没有缩略图时为资源地址
     */
    @Override
    public String getPreviewUrl() {
        // A null thumbnail and an empty one are treated the same.
        return null == thumbUrl || thumbUrl.isEmpty() ? url : thumbUrl;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getFaceId() {
        return faceId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getCreateTime() {
        return createTime;
    }

    @Override
    public JSONObject writeToJson() {
        return toJson();
    }

    @Override
    public void readFromJson(JSONObject json) {
        fromJson(json);
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // The ListItem id is written again under "resId". fromJson reads it back into the id
            // only when that key exists.
            json.putOpt("resId", getId());
            json.put("resType", type);
            json.putOpt("resUrl", url);
            // The raw thumbUrl is stored, not getPreviewUrl, so a missing thumbnail stays missing
            // after a round trip.
            json.putOpt("resPreviewUrl", thumbUrl);
            json.putOpt("contentId", contentId);
            json.putOpt("title", title);
            json.putOpt("resName", name);
            json.putOpt("resDesc", desc);
            json.put("seq", seq);
            json.putOpt("faceId", faceId);
            json.putOpt("createTime", createTime);
        } catch (JSONException e) {
            // putOpt/put 对字符串与整数不会失败
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (null == json) {
            return;
        }
        if (json.has("resId")) {
            setId(json.optString("resId"));
        }
        // Each opt call defaults to the field's current value, so a key absent from json leaves
        // that field unchanged.
        type = json.optInt("resType", type);
        url = json.optString("resUrl", url);
        thumbUrl = json.optString("resPreviewUrl", thumbUrl);
        contentId = json.optString("contentId", contentId);
        title = json.optString("title", title);
        name = json.optString("resName", name);
        desc = json.optString("resDesc", desc);
        seq = json.optInt("seq", seq);
        faceId = json.optString("faceId", faceId);
        createTime = json.optString("createTime", createTime);
    }
}

/*
 * Network image entry holding a full-size URL and a thumbnail URL, serialised as "url" and
 * "thumbUrl". writeToJson and readFromJson delegate to toJson and fromJson, so PhotoListStore can
 * save and rebuild it.
 */
package lib.android.base.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.model.PhotoInfo;

/**
 * 网络图片项：大图地址和缩略图地址
 */
public class BaseItem extends JsonArrayUtils implements PhotoInfo {

    private String url;

    private String thumbUrl;

    public BaseItem() {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /**
     * 没有缩略图时取大图
     */
    @Override
    public String getPreviewUrl() {
        // An empty or null thumbnail falls back to the full URL: thumbUrl "" with url "a.jpg"
        // gives "a.jpg".
        return TextUtils.isEmpty(thumbUrl) ? url : thumbUrl;
    }

    /**
     * Every instance has no description and the fixed type 0.
     */
    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("url", url);
            json.putOpt("thumbUrl", thumbUrl);
        } catch (JSONException e) {
            // putOpt 只在键为 null 时抛出
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            // Missing keys read as null rather than as empty strings.
            url = json.optString("url", null);
            thumbUrl = json.optString("thumbUrl", null);
        }
    }

    @Override
    public JSONObject writeToJson() {
        return toJson();
    }

    @Override
    public void readFromJson(JSONObject json) {
        fromJson(json);
    }
}

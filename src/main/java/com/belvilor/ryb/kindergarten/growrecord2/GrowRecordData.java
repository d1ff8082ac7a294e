/*
 * Publish request bean for a growth record: it adds growth-specific JSON keys on top of those from
 * PublishBean and reads them back. growRecordId maps to the anchor, growRecordType to the status
 * and growRecordDesc to the title.
 */
package com.belvilor.ryb.kindergarten.growrecord2;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishBean;

/**
 * 成长记录发布请求数据
 */
public class GrowRecordData extends PublishBean {

    private String contentId;

    public String getContentId() {
        return contentId;
    }

    /**
     * putOpt skips null values, so a null anchor, content id or title leaves its key out. On a
     * JSONException the error is logged and the object built so far is returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();

        try {
            jsonObject.putOpt("growRecordId", getAnchor());
            jsonObject.putOpt("contentId", getContentId());
            jsonObject.put("visitType", getVisitType());
            jsonObject.put("growRecordType", getStatus());
            jsonObject.putOpt("growRecordDesc", getTitle());

        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Missing keys give a null anchor, an empty content id and title, and 0 for the integer
     * fields.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        if (jsonObject != null) {
            setAnchor(jsonObject.optString("growRecordId", null));
            setContentId(jsonObject.optString("contentId"));
            setType(jsonObject.optInt("visitType"));
            setStatus(jsonObject.optInt("growRecordType"));
            setTitle(jsonObject.optString("growRecordDesc"));
        }
    }
}

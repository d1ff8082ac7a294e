/*
 * Publish task for a face import, which the user does not see. When it is restored from JSON, it
 * rebuilds its bean as a FaceInfoData from the "bean" object, so the student id comes back along
 * with the task.
 */
package com.belvilor.ryb.kindergarten.b.faceimport;

import com.belvilor.app.db.TreeTask;
import com.belvilor.ryb.publish.PublishTask;

import org.json.JSONObject;

/**
 * 照片导入
 */
public class FaceInfoNotify extends PublishTask {
    public static final String NOTIFY_KEY = "MSG_FACE_INFO_NOTIFY";
    public static final String NOTIFY_TYPE = "MSG_FACE_INFO_NOTIFY";

    public FaceInfoNotify() {
        super(263, NOTIFY_KEY, NOTIFY_TYPE);
    }

    public FaceInfoNotify(TreeTask parent) {
        super(parent, NOTIFY_KEY, NOTIFY_TYPE);
    }

    @Override
    protected void readFromJson(JSONObject json) {
        super.readFromJson(json);

        FaceInfoData messageBean = new FaceInfoData();
        // optJSONObject gives null when "bean" is missing, and FaceInfoData.fromJson reads its own
        // field only from a non-null object.
        messageBean.fromJson(json.optJSONObject("bean"));
        setBean(messageBean);
    }

    public boolean isUserVisible() {
        return false;
    }
}

/*
 * Publish payload that adds a student id to the PublishBean fields, written and read under the
 * same "studentId" key.
 */
package com.belvilor.ryb.kindergarten.b.faceimport;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishBean;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceInfoData extends PublishBean {
    private String studentId;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("studentId", getStudentId());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            // With a null object the id stays unchanged, and a missing key gives an empty string.
            setStudentId(json.optString("studentId"));
        }
    }
}

/*
 * Extends Teacher with a high-resolution avatar and a remark, adding both to Teacher's JSON form
 * when writing and reading. UserDetailMessage returns objects of this type.
 */
package com.belvilor.ryb.message.detail;

import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.user.Teacher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title: UserDetail
 * <p>
 * Description: 用户明细
 * </p>
 */
public class UserDetail extends Teacher {

    private String avatarHD;
    private String remark;

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = super.toJson();
        try {
            // putOpt leaves out a field whose value is null, so an unset avatar or remark is
            // absent from the JSON.
            jsonObject.putOpt("avatarHD", getAvatarHD());
            jsonObject.putOpt("remark", getRemark());

        } catch (JSONException e) {
            Logger.logException(e);
        }
        return jsonObject;
    }

    /*
     * (non-Javadoc)
     * @see com.belvilor.ryb.d.user.Teacher#fromJson(org.json.JSONObject)
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        if (jsonObject != null) {
            // Runs after Teacher's own parsing; optString gives an empty string for a missing key,
            // so these fields are not null after parsing.
            setAvatarHD(jsonObject.optString("avatarHD"));
            setRemark(jsonObject.optString("remark"));
        }
    }

    public void setAvatarHD(String avatarHD) {
        this.avatarHD = avatarHD;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * @return avatarHD
     */
    public String getAvatarHD() {
        return avatarHD;
    }

    /**
     * @return remark
     */
    public String getRemark() {
        return remark;
    }
}

/*
 * One check-in entry, mapped to and from JSON with signIn-prefixed keys plus pointGet. Its status
 * is compared against STATUS_UNSIGNED and STATUS_SIGNED, and getPointsText formats the points
 * earned for display.
 */
package com.belvilor.ryb.support.point;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;
import com.belvilor.app.util.Logger;

/**
 * 签到记录对象
 */
public class SignInRecord extends ListItem {

    // 签到状态
    // 未签到
    public static final int STATUS_UNSIGNED = 0;
    // 已签到
    public static final int STATUS_SIGNED = 1;

    private String id;
    private String date;
    private int seq;
    private int status;
    private int pointGet;

    /**
     * putOpt leaves out a null id or date, while the int fields are always written. A
     * JSONException is logged and the object built so far is returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            object.putOpt("signInId", getId());
            object.putOpt("signInDate", getDate());
            object.put("signInSeq", getSeq());
            object.put("signInStatus", getStatus());
            object.put("pointGet", getPointGet());

        } catch (JSONException e) {
            Logger.logException(e);
        }

        return object;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return this.id;
    }

    public String getDate() {
        return this.date;
    }

    public int getPointGet() {
        return this.pointGet;
    }

    /**
     * For example, pointGet 10 gives "+ 10".
     */
    public String getPointsText() {
        return "+ ".concat(Integer.toString(getPointGet()));
    }

    public int getSeq() {
        return this.seq;
    }

    public int getStatus() {
        return this.status;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);

        if (object != null) {
            setId(object.optString("signInId"));
            setDate(object.optString("signInDate", null));
            setSeq(object.optInt("signInSeq"));
            setStatus(object.optInt("signInStatus"));
            setPointGet(object.optInt("pointGet"));
        }
    }

    public void setPointGet(int pointGet) {
        this.pointGet = pointGet;
    }
}

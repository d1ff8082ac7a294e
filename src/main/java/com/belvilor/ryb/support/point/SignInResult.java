/*
 * Check-in outcome read from a response: date, points earned this time, points, and consecutive
 * days, with the same keys used in fromJson and toJson. CheckInResultDialog and PointSignInManager
 * display pointGet and continueDays.
 */
package com.belvilor.ryb.support.point;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;
import lib.common.base.data.json.JsonArrayUtils;

/**
 * 积分签到结果
 */
public class SignInResult extends JsonArrayUtils {

    private String date;
    private int pointGet;
    private int points;
    private int continueDays;

    /**
     * Extends the base's JSON. A null date is left out by putOpt, the ints are always written, and
     * a JSONException is logged with the partial object returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();
        try {
            object.putOpt("signInDate", getDate());
            object.put("pointGet", getPointGet());
            object.put("points", getPoints());
            object.put("continueDays", getContinueDays());

        } catch (JSONException e) {
            Logger.logException(e);
        }

        return object;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getContinueDays() {
        return this.continueDays;
    }

    public String getDate() {
        return this.date;
    }

    public int getPointGet() {
        return this.pointGet;
    }

    public int getPoints() {
        return this.points;
    }

    public void setPointGet(int pointGet) {
        this.pointGet = pointGet;
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);

        if (object != null) {
            setDate(object.optString("signInDate", null));
            setPointGet(object.optInt("pointGet"));
            setPoints(object.optInt("points"));
            setContinueDays(object.optInt("continueDays"));
        }
    }

    public void setContinueDays(int continueDays) {
        this.continueDays = continueDays;
    }
}

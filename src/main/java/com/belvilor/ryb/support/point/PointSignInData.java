/*
 * Holds the sign-in query result: total points, consecutive days, two rule links and the check-in
 * records, read from and written to JSON. fromJson passes the list through setSignInList, which
 * sorts it by seq so that the screen can label records by position.
 */
package com.belvilor.ryb.support.point;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.util.Logger;

import lib.common.base.data.json.JsonArrayUtils;

/**
 * 签到响应内容
 *
 */
public class PointSignInData extends JsonArrayUtils {

    /**
     * 总积分
     */
    private int points;

    /**
     * 连续签到天数
     */
    private int continueDays;

    /**
     * 签到规则链接
     */
    private String signInRuleUrl;

    /**
     * 积分规则链接
     */
    private String pointRuleUrl;

    /**
     * 签到记录
     */
    private List<SignInRecord> signInList;

    @Override
    public JSONObject toJson() {
        JSONObject object = super.toJson();

        try {
            object.put("points", getPoints());
            object.put("continueDays", getContinueDays());
            // putOpt skips a null link, so a link that was absent when parsing stays absent when
            // writing.
            object.putOpt("pointRuleUrl", getPointRuleUrl());
            object.putOpt("signInRuleUrl", getSignInRuleUrl());
            // The records go through toJsonArray as a raw Collection. A JSONException here leaves
            // the earlier fields written, and the object is still returned.
            object.put("signInList", JsonArrayUtils.toJsonArray((Collection) getSignInList()));
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return object;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPointRuleUrl(String pointRuleUrl) {
        this.pointRuleUrl = pointRuleUrl;
    }

    public List<SignInRecord> getSignInList() {
        return signInList;
    }

    public String getSignInRuleUrl() {
        return signInRuleUrl;
    }

    public int getContinueDays() {
        return continueDays;
    }

    public String getPointRuleUrl() {
        return pointRuleUrl;
    }

    public int getPoints() {
        return points;
    }

    public void setSignInRuleUrl(String signInRuleUrl) {
        this.signInRuleUrl = signInRuleUrl;
    }

    public void setSignInList(List<SignInRecord> signInList) {
        this.signInList = signInList;
        // Sorts the given list in place, ascending by seq, so the caller's list is reordered too;
        // seqs 3, 1, 2 become 1, 2, 3. A null list is stored as is.
        if (signInList != null) {
            Collections.sort(signInList, new Comparator<SignInRecord>() {
                @Override
                public int compare(SignInRecord record1, SignInRecord record2) {
                    return record1.getSeq() - record2.getSeq();
                }
            });
        }
    }

    @Override
    public void fromJson(JSONObject object) {
        super.fromJson(object);

        // A null object leaves every field unchanged after the base class call.
        if (object == null) {
            return;
        }

        // Missing numbers read as 0 and missing links as null.
        setPoints(object.optInt("points"));
        setContinueDays(object.optInt("continueDays"));
        setPointRuleUrl(object.optString("pointRuleUrl", null));
        setSignInRuleUrl(object.optString("signInRuleUrl", null));

        List<SignInRecord> list = JsonArrayUtils.parseList(SignInRecord.class,
                object.optJSONArray("signInList"));
        setSignInList(list);
    }

    public void setContinueDays(int continueDays) {
        this.continueDays = continueDays;
    }
}

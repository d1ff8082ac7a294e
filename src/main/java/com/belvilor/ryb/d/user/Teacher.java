/*
 * Teacher user that adds a mobile number to User's JSON and merge logic and lets keyword search
 * match the phone as well as the name. Its ordering compares sort and then compareWith, replacing
 * User's sort, type, name order.
 */
package com.belvilor.ryb.d.user;

import android.support.annotation.NonNull;

import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.text.NameUtils;
import com.belvilor.app.util.Logger;
import lib.common.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教师
 *
 */
public class Teacher extends User {

    private String mobile;

    /**
     * @see ContactItem#fromJson(JSONObject)
     */
    @Override
    public void fromJson(JSONObject infoJson) {
        super.fromJson(infoJson);
        if (null != infoJson) {
            // optString gives "" when "mobile" is missing.
            setMobile(infoJson.optString("mobile"));
        }
    }

    /**
     * @see ContactItem#mergeFrom(ContactItem)
     */
    @Override
    public void mergeFrom(ContactItem anotherUser) {
        super.mergeFrom(anotherUser);
        if (anotherUser instanceof Teacher) {
            Teacher teacher = (Teacher) anotherUser;

            // An empty mobile on the source keeps this teacher's existing number.
            if (!StringUtils.isEmpty(teacher.mobile)) {
                this.mobile = teacher.mobile;
            }
        }
    }

    @Override
    public boolean matchesKeyword(String keyword) {
        // Only the name is lowercased and the keyword is used as given, so it must be lowercase to
        // match the name; a digit keyword such as "138" matches the mobile "13812345678".
        String teacherName = StringUtils.nullToEmpty(getName()).toLowerCase();
        String phoneNum = StringUtils.nullToEmpty(getMobile());

        return teacherName.contains(keyword) || NameUtils.getFirstLetters(teacherName).contains(keyword)
                || phoneNum.contains(keyword);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        // Null becomes "", so toJson always writes a "mobile" key.
        return StringUtils.nullToEmpty(this.mobile);
    }

    /**
     * @see ContactItem#toJson()
     */
    @Override
    public JSONObject toJson() {
        JSONObject teacherJson = super.toJson();

        try {
            teacherJson.putOpt("mobile", getMobile());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return teacherJson;
    }

    /**
     * @see User#compareTo(User)
     */
    @Override
    public int compareTo(@NonNull User user) {
        // The sort values are subtracted, and type is never compared, unlike in User.compareTo.
        if (getSort() != user.getSort()) {
            return (getSort() - user.getSort());
        }

        return compareWith(user);
    }
}

/*
 * User contact that adds a login name, type and sort to ContactItem's JSON, matches keywords
 * against the name, and orders by sort, then type, then name. fromJson keeps an id set by the
 * parent's parse, else takes "id", else "userId", while toJson writes the id back only as
 * "userId".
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
 * 功能： 用户信息接口定义
 */
public class User extends ContactItem implements Comparable<User> {

    /**
     * 用户登录名
     */
    private String loginName;

    /**
     * @see ContactItem#toJson()
     */
    @Override
    public JSONObject toJson() {
        // putOpt skips a null login name; userType and sort use put and are always written.
        JSONObject userJson = super.toJson();

        try {
            userJson.putOpt("userId", getId());
            userJson.putOpt("loginName", getLoginName());
            userJson.put("userType", getType());
            userJson.put("sort", getSort());
        } catch (JSONException e) {
            Logger.logException(e);
        }

        return userJson;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Matches when the lowercased name, or the initials NameUtils derives from it, contains the
     * keyword; the keyword itself is not lowercased.
     */
    public boolean matchesKeyword(String keyword) {
        String userName = StringUtils.nullToEmpty(getName()).toLowerCase();

        return userName.contains(keyword) || NameUtils.getFirstLetters(userName).contains(keyword);
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public int getType() {
        return type;
    }

    public String getLoginName() {
        return this.loginName;
    }

    public int getSort() {
        return sort;
    }

    /**
     * 用户类型
     */
    private int type;

    private int sort;

    /**
     * @see ContactItem#fromJson(JSONObject)
     */
    @Override
    public void fromJson(JSONObject infoJson) {
        super.fromJson(infoJson);

        if (null != infoJson) {
            // 先取"id"，没有时再取"userId"
            if (StringUtils.isEmpty(getId())) {
                setId(infoJson.optString("id"));
            }

            if (StringUtils.isEmpty(getId())) {
                setId(infoJson.optString("userId"));
            }

            setLoginName(infoJson.optString("loginName"));
            // A missing userType or sort reads as 0.
            setType(infoJson.optInt("userType"));
            setSort(infoJson.optInt("sort"));
        }
    }

    /**
     * @see Comparable#compareTo(Object)
     */
    @Override
    public int compareTo(@NonNull User user) {
        // Ascending by sort, then type, then NameUtils.compareNames; for example, sort 2 against
        // sort 5 gives -3, placing this user first.
        int result = 0;
        if (getSort() != user.getSort()) {
            result = getSort() - user.getSort();
        }
        else if (getType() != user.getType()) {
            result = getType() - user.getType();
        }
        else {
            result = NameUtils.compareNames(getName(), user.getName());
        }

        return result;
    }
}

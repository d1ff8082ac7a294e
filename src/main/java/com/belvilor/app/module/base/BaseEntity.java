/*
 * Shared publisher fields (user id, name, avatar) for interaction items, with an ownership check
 * against the logged-in session and JSON mapping layered on ListItem. appendJson builds on toJson,
 * so when a subclass extends toJson its extra keys are merged too.
 */
package com.belvilor.app.module.base;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;

/**
 * 互动条目（评论、点赞、个人消息）的公共字段：发布人 id、姓名与头像
 */
public class BaseEntity extends ListItem {

    private String userId;

    private String userName;

    private String userAvatar;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    /**
     * @return 是否为当前登录用户发布
     */
    public boolean isOwner() {
        AppSession session = AppEnv.getSession();
        // Returns false when there is no session or no userId. The comparison is exact and
        // case-sensitive.
        return null != session && null != userId && userId.equals(session.getId());
    }

    /**
     * 把本对象的字段写入 json（覆盖同名键）
     *
     * @return json
     */
    public JSONObject appendJson(JSONObject json) {
        // toJson runs on the runtime class, so subclass fields are copied as well.
        JSONObject mine = toJson();
        java.util.Iterator<String> keys = mine.keys();
        try {
            while (keys.hasNext()) {
                String key = keys.next();
                // Changes and returns the given object, which must not be null. Existing keys with
                // the same name are overwritten; other keys stay as they were.
                json.put(key, mine.get(key));
            }
        } catch (JSONException e) {
            // 键与值都来自另一个 JSONObject，不会失败
        }
        return json;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("userId", userId);
            json.putOpt("userName", userName);
            json.putOpt("userAvatar", userAvatar);
        } catch (JSONException e) {
            // putOpt 对字符串值不会失败
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (null != json) {
            // A missing key keeps the current value.
            userId = json.optString("userId", userId);
            userName = json.optString("userName", userName);
            userAvatar = json.optString("userAvatar", userAvatar);
        }
    }
}

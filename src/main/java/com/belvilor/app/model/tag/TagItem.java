/*
 * Tag with a name, type, code and usage count, mapped to and from JSON on top of the ListItem
 * fields. fromJson falls back to each field's current value for a missing key, so it can update an
 * existing tag from a partial object.
 */
package com.belvilor.app.model.tag;

import org.json.JSONException;
import org.json.JSONObject;

import common.lib.base.model.ListItem;

/**
 * 标签：type 0 为自定义标签，1 为系统标签（code 36 主题、37 活动，id 为主题或活动的 id）
 */
public class TagItem extends ListItem {

    private String name;

    private int type;

    private int code;

    /** 使用次数 */
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt skips a null name, while the numeric fields are always written, zero
            // included.
            json.putOpt("name", name);
            json.put("type", type);
            json.put("code", code);
            json.put("count", count);
        } catch (JSONException e) {
            // putOpt/put 对字符串与整数不会失败
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (null != json) {
            name = json.optString("name", name);
            type = json.optInt("type", type);
            code = json.optInt("code", code);
            count = json.optInt("count", count);
        }
    }
}

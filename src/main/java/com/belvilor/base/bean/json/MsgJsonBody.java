/*
 * Generic reply holder that keeps the whole JSON body passed to fromJson and offers lookups into
 * it; toJson returns that stored body, or the parent's JSON when no body is stored.
 */
package com.belvilor.base.bean.json;

import org.json.JSONArray;
import org.json.JSONObject;

import lib.common.base.data.json.JsonArrayUtils;

/**
 * 通用应答：保存整个 MsgBody
 */
public class MsgJsonBody extends JsonArrayUtils {

    private JSONObject body;

    public MsgJsonBody() {
    }

    /**
     * 原始应答内容，可能为 null
     */
    public JSONObject getBody() {
        return body;
    }

    /**
     * 取字符串字段，没有时为 null
     */
    public String getString(String key) {
        // optString with a null fallback gives null for a missing key rather than an empty string.
        return body == null ? null : body.optString(key, null);
    }

    /**
     * 在 body[listKey] 数组中找第一个 matchKey 等于 matchValue 的对象，返回其 valueKey 字段；没有时为 null
     */
    public String findListItemValue(String valueKey, String listKey, String matchKey, String matchValue) {
        JSONArray list = body == null ? null : body.optJSONArray(listKey);
        if (list == null) {
            return null;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            // A null matchValue never matches, and entries that are not objects are skipped; e.g.
            // for [{"k":"a","v":"1"},{"k":"b","v":"2"}], matching k against "b" returns "2".
            if (item != null && matchValue != null && matchValue.equals(item.optString(matchKey, null))) {
                return item.optString(valueKey, null);
            }
        }
        return null;
    }

    @Override
    public JSONObject toJson() {
        return body == null ? super.toJson() : body;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // The passed object itself is kept, not a copy, so later changes to it show through
        // getBody and toJson.
        body = json;
    }
}

/*
 * Request body carrying a single key/value pair. toJson adds it on top of whatever the NoOpRequest
 * parent produces.
 */
package com.belvilor.app.common.ability.model;

import com.belvilor.app.core.json.request.NoOpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 只带一个参数的消息体：{key: value}
 */
public class KeyValueRequest extends NoOpRequest {

    private final String key;

    private final String value;

    public KeyValueRequest(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public JSONObject toJson() {
        // Building on the parent's JSON keeps any fields it writes. The key overwrites a parent
        // field of the same name.
        JSONObject json = super.toJson();
        try {
            // value 为 null 时不写该键
            json.putOpt(key, value);
        } catch (JSONException e) {
            // putOpt 对字符串值不会失败
        }
        return json;
    }
}

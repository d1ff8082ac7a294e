/*
 * Parses the bind reply, reading "appKey" after the parent's fields; AccountBinder treats an empty
 * appKey as a failed bind.
 */
package com.belvilor.ryb.d.login;

import com.belvilor.base.json.BaseResponse;

import org.json.JSONObject;

/**
 * 功能: 绑定应答参数
 */
public class BindResponse extends BaseResponse {

    private String appKey;

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);

        if (null != json) {
            // optString gives "" when the key is missing.
            setAppKey(json.optString("appKey"));
        }
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}

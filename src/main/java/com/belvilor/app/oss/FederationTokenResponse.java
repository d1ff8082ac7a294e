/*
 * Parses the four temporary credential fields from a JSON response and writes them into an
 * OSSFederationToken supplied by the caller.
 */
package com.belvilor.app.oss;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;

import lib.common.base.data.json.JsonArrayUtils;

import org.json.JSONObject;

/**
 * @ClassName: FederationTokenResponse
 * @Description: 阿里云存储联合token返回消息。
 */
public class FederationTokenResponse extends JsonArrayUtils {

    private String accessKeyId;

    private String accessKeySecret;

    private String securityToken;

    private long expiration;

    public FederationTokenResponse() {
    }

    @Override
    public void fromJson(JSONObject res) {
        super.fromJson(res);

        // A null object leaves every field at its default: null strings and zero expiration.
        if (res != null) {
            accessKeyId = res.optString("accessKeyId");

            accessKeySecret = res.optString("accessKeySecret");

            securityToken = res.optString("securityToken");

            // optLong yields 0 for a missing key. The value is divided by 1000, so 90000 becomes
            // 90, and 999 becomes 0.
            expiration = res.optLong("expiration") / 1000;
        }
    }

    /**
     * 设置token对应的值
     *
     * @param token
     */
    public void fillFederationToken(OSSFederationToken token) {
        // Intended to run after fromJson; otherwise the token gets null keys and zero expiration.
        token.setTempAk(accessKeyId);
        token.setTempSk(accessKeySecret);
        token.setSecurityToken(securityToken);
        token.setExpiration(expiration);
    }

}

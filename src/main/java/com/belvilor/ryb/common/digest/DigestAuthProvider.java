/*
 * Builds a Digest-style Authorization header value for the SDK authentication hook. An empty user
 * name is replaced by a fixed anonymous name, and a random opaque is generated when none is given.
 * The digest source built from nonce, user, password, method and url is hashed with MD5. The
 * header is then assembled with a fresh random cnonce and fixed realm, qop and nonce count.
 */
package com.belvilor.ryb.common.digest;

import com.belvilor.app.util.Logger;

import sdk.client.core.auth.AuthProvider;
import sdk.client.core.util.HashUtils;
import lib.common.base.util.StringUtils;

/**
 * 用户鉴权接口实现类
 *
 */
public class DigestAuthProvider implements AuthProvider {

    private static final String ANONYMOUS_USER = "anonymous_user";

    @Override
    public String buildAuthorization(String userName, String password, String nonce, String opaque, String url) {

        if (StringUtils.isEmpty(userName)) {
            userName = ANONYMOUS_USER;
        }

        opaque = StringUtils.isEmpty(opaque) ? StringUtils.randomString() : opaque;

        // The method in the hashed source is always "POST", whatever the caller's request uses.
        String requestMd5 = StringUtils.buildDigestSource(nonce, userName, password, "POST",url);

        requestMd5 = HashUtils.md5(requestMd5);

        StringBuilder sb = new StringBuilder();
        sb.append("Digest username=");
        sb.append(userName);
        sb.append(",realm=realm@host.com");
        sb.append(",nonce=");
        sb.append(nonce);
        sb.append(",uri=");
        sb.append(url);
        sb.append(",response=");
        sb.append(requestMd5);
        sb.append(",cnonce=");
        sb.append(StringUtils.randomString());
        sb.append(",opaque=");
        sb.append(opaque);
        // The nonce count is the same fixed value on every call, and a new cnonce is generated
        // each time.
        sb.append(",qop=auth,nc=00000001");

        // 不输出完整的鉴权头，避免凭据写入日志
        Logger.info("Digest: username=" + userName + ",uri=" + url);

        return sb.toString();
    }

}

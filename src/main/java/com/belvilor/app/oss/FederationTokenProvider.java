/*
 * Supplies temporary storage credentials to the OSS SDK by sending a token request and copying a
 * successful response into an OSSFederationToken. The request is made synchronous, and a
 * one-element flag array lets the anonymous callback tell the enclosing method that the token was
 * filled.
 */
package com.belvilor.app.oss;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.json.request.NoOpRequest;
import com.belvilor.app.util.Logger;

/**
 * @ClassName: FederationTokenProvider
 * @Description: 阿里云存储联合token提供类。
 */
public class FederationTokenProvider extends OSSFederationCredentialProvider {
    private static final String messageKey = "MSG_OSS_FEDERATION_TOKEN";

    @Override
    public OSSFederationToken getFederationToken() {
        Logger.debug();

        // Starts with empty credentials and zero expiration; null is returned instead when the
        // request fails or the response is null.
        final OSSFederationToken token = new OSSFederationToken("", "", "", 0);
        // An array is used because the anonymous callback may only touch effectively final locals.
        // The callback sets it only when the error code is 0 and a response arrived.
        final boolean[] filled = {false};

        TokenRequest tokenRequest = new TokenRequest();
        tokenRequest.setCallback(new CancelableTask.ResponseCallback<FederationTokenResponse>() {
            @Override
            public void onResponse(int errorCode, FederationTokenResponse response) {
                Logger.debug("errorCode: " + errorCode);
                if (errorCode == 0 && response != null) {
                    response.fillFederationToken(token);
                    filled[0] = true;
                }
            }
        });
        // The flag is read right after this call, so the result depends on onResponse having run
        // inside send.
        tokenRequest.send(new NoOpRequest());

        return filled[0] ? token : null;
    }

    /**
     * 获取接入token的程序
     */
    private class TokenRequest extends CancelableTask<FederationTokenResponse> {
        public TokenRequest() {
            super(messageKey, FederationTokenResponse.class, false);
            // Synchronous mode is what getFederationToken relies on to see the callback's result
            // before it returns.
            setSynchronous(true);
        }
    }

}

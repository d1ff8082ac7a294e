/*
 * Singleton that switches the current session's account to the request's user with a null key; a
 * null request changes nothing.
 */
package sdk.cloud.base.session;

import sdk.client.core.auth.SessionManager;

/**
 * 云端会话：切换网络会话的用户（如注销后切换为机构的匿名管理账号，不带 key）
 */
public class CloudClient {

    private static final CloudClient INSTANCE = new CloudClient();

    public static CloudClient getInstance() {
        return INSTANCE;
    }

    public void send(CloudRequest request) {
        if (null != request) {
            SessionManager.getInstance().setAccount(request.getUser(), null);
        }
    }
}

/*
 * Keeps the account and key sent with requests, plus the login info that gives the server URL, all
 * under the instance lock. Until setAccount runs, reads fall back to the bound phone and key of
 * the current NetConfig.
 */
package sdk.client.core.auth;

import sdk.base.engine.net.NetConfig;
import sdk.base.engine.net.NetManager;

/**
 * 客户端会话：每个请求所带的账号与 key，以及登录信息中的服务地址。
 * 来源依次覆盖：网络配置中的绑定手机号与 key、登录信息（只换账号，其中的密码不作 key 发出）、账号事件（EventDispatcher）。
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private String account;

    private String key;

    /**
     * Separates never set from set to null: once true, a null account or key is returned as is
     * instead of falling back.
     */
    private boolean set;

    private LoginInfo loginInfo;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void setLoginInfo(LoginInfo info) {
        if (null != info) {
            synchronized (this) {
                loginInfo = info;
            }
            // Passes the current key, which before any setAccount is the bound key, and fixes it
            // from then on.
            setAccount(info.getAccount(), getKey());
        }
    }

    /**
     * @return 登录信息中的服务地址（http://主机:端口），没有登录信息或主机时为 null
     */
    public synchronized String getServerUrl() {
        if (null == loginInfo || null == loginInfo.getHost() || loginInfo.getHost().isEmpty()) {
            return null;
        }
        return "http://" + loginInfo.getHost() + (loginInfo.getPort() > 0 ? ":" + loginInfo.getPort() : "");
    }

    public synchronized void setAccount(String account, String key) {
        this.account = account;
        this.key = key;
        this.set = true;
    }

    /**
     * @return 当前账号；未设置时为网络配置中的绑定手机号
     */
    public synchronized String getAccount() {
        if (set) {
            return account;
        }
        return NetManager.getInstance().getConfig().getBindPhone();
    }

    /**
     * @return 当前账号的 key；未设置时为网络配置中的绑定 key
     */
    public synchronized String getKey() {
        if (set) {
            return key;
        }
        NetConfig config = NetManager.getInstance().getConfig();
        return config.getBindKey();
    }
}

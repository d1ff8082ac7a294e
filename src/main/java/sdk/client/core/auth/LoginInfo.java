/*
 * Value holder for host, port, account and password, created only through Builder; SessionManager
 * builds the server URL from host and port.
 */
package sdk.client.core.auth;

/**
 * 登录信息：服务主机、端口、账号与密码
 */
public class LoginInfo {

    private String host;
    /**
     * 0 when unset; SessionManager omits the port from the URL when it is not positive.
     */
    private int port;
    private String account;
    private String password;

    private LoginInfo() {
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public static class Builder {

        /**
         * A single instance shared by all build() calls, so later setters change what was already
         * built.
         */
        private final LoginInfo info = new LoginInfo();

        public Builder setHost(String host) {
            info.host = host;
            return this;
        }

        public Builder setPort(int port) {
            info.port = port;
            return this;
        }

        public Builder setAccount(String account) {
            info.account = account;
            return this;
        }

        public Builder setPassword(String password) {
            info.password = password;
            return this;
        }

        public LoginInfo build() {
            return info;
        }
    }
}

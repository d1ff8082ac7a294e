/*
 * Holds network settings: server URLs, a reachability listener, an okhttp Dns, a TLS provider, a
 * hostname verifier, and the bound phone and key. Each is null unless set. Instances come only
 * from Builder because the constructor is private.
 */
package sdk.base.engine.net;

import javax.net.ssl.HostnameVerifier;

import okhttp3.Dns;

/**
 * 网络引擎配置：服务地址、域名解析、TLS、绑定账号
 */
public class NetConfig {

    /** 网络状态回调：服务是否可达 */
    public interface NetworkListener {
        void onNetworkChanged(boolean reachable);
    }

    private String serverUrl;
    private String httpsServerUrl;
    private NetworkListener networkListener;
    private Dns dnsResolver;
    private SslContextProvider sslProvider;
    private HostnameVerifier hostnameVerifier;
    /**
     * Read by SessionManager as the fallback account and key before any account is set.
     */
    private String bindPhone;
    private String bindKey;

    private NetConfig() {
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getHttpsServerUrl() {
        return httpsServerUrl;
    }

    public NetworkListener getNetworkListener() {
        return networkListener;
    }

    public Dns getDnsResolver() {
        return dnsResolver;
    }

    public SslContextProvider getSslProvider() {
        return sslProvider;
    }

    public HostnameVerifier getHostnameVerifier() {
        return hostnameVerifier;
    }

    public String getBindPhone() {
        return bindPhone;
    }

    public String getBindKey() {
        return bindKey;
    }

    public static class Builder {

        /**
         * The builder mutates this single instance and build() returns it. Every build() call
         * therefore returns the same object, and setters called afterwards change a config already
         * handed out.
         */
        private final NetConfig config = new NetConfig();

        public Builder setServerUrl(String url) {
            config.serverUrl = url;
            return this;
        }

        public Builder setHttpsServerUrl(String url) {
            config.httpsServerUrl = url;
            return this;
        }

        public Builder setNetworkListener(NetworkListener listener) {
            config.networkListener = listener;
            return this;
        }

        public Builder setDnsResolver(Dns dns) {
            config.dnsResolver = dns;
            return this;
        }

        public Builder setSslProvider(SslContextProvider provider) {
            config.sslProvider = provider;
            return this;
        }

        public Builder setHostnameVerifier(HostnameVerifier verifier) {
            config.hostnameVerifier = verifier;
            return this;
        }

        public Builder setBindPhone(String phone) {
            config.bindPhone = phone;
            return this;
        }

        public Builder setBindKey(String key) {
            config.bindKey = key;
            return this;
        }

        public NetConfig build() {
            return config;
        }
    }
}

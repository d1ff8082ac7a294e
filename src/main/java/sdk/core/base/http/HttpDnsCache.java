/*
 * Lookup point for HttpDns results; resolve returns null for every host, so callers get no address
 * from it.
 */
package sdk.core.base.http;

/**
 * HttpDns解析结果。本应用未接入HttpDns服务，因此没有任何域名的记录：
 * resolve 返回 null，HttpDnsResolver 随即改用系统DNS。
 */
public class HttpDnsCache {

    private static final HttpDnsCache INSTANCE = new HttpDnsCache();

    public static HttpDnsCache getInstance() {
        return INSTANCE;
    }

    /**
     * @return 域名对应的IP；无记录时为null
     */
    public String resolve(String host) {
        return null;
    }
}

/*
 * Turns credentials, challenge values and a URL into an Authorization header value.
 */
package sdk.client.core.auth;

/**
 * 生成请求鉴权头
 */
public interface AuthProvider {
    String buildAuthorization(String user, String password, String nonce, String opaque, String url);
}

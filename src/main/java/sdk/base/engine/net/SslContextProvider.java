/*
 * Builds a TLS socket factory and matching X509 trust manager from the platform's default trust
 * store, for an HTTPS client that needs both.
 */
package sdk.base.engine.net;

import java.security.KeyStore;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS连接使用的TLS上下文：系统默认的信任证书
 */
public class SslContextProvider {

    private final SSLSocketFactory socketFactory;

    private final X509TrustManager trustManager;

    /**
     * Private; instances only come from get, which pairs the factory with the manager it was built
     * from.
     */
    private SslContextProvider(SSLSocketFactory socketFactory, X509TrustManager trustManager) {
        this.socketFactory = socketFactory;
        this.trustManager = trustManager;
    }

    /**
     * @return 系统默认信任库的TLS上下文；系统不支持时为null（HttpEngine 则使用okhttp的默认值）
     */
    public static SslContextProvider get() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system default trust anchors.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is used; if there is none, get falls through to
            // null.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    // Each call builds a new SSLContext, so callers wanting one shared instance
                    // must keep the result.
                    SSLContext context = SSLContext.getInstance("TLS");
                    context.init(null, new TrustManager[]{manager}, null);
                    return new SslContextProvider(context.getSocketFactory(), (X509TrustManager) manager);
                }
            }
        } catch (GeneralSecurityException e) {
            return null;
        }
        return null;
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }
}

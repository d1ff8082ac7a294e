/*
 * Posts a JSON message over OkHttp and hands the parsed reply, or an error code, to an
 * HttpResponse. send picks the URL in this order: the response's own URL, the config's server URL,
 * its HTTPS server URL, then the session's server URL. It returns an error code without any
 * callback if no URL is found, the URL does not parse, or the network is down. The reply and
 * failure paths both update a shared reachable flag, which notifies the config's network listener
 * on each change. The OkHttp client is cached per NetConfig instance.
 */
package sdk.core.base.http;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import sdk.base.engine.net.NetConfig;
import sdk.base.engine.net.NetManager;
import sdk.base.engine.net.SslContextProvider;
import sdk.client.core.auth.SessionManager;
import sdk.core.base.protocol.HttpResponse;
import sdk.startup.core.StartupInitializer;

/**
 * HTTP 发送：把消息 JSON POST 到服务地址（HttpResponse 指定的地址，否则为网络配置中的地址，
 * 再否则为登录信息中的服务），应答 JSON 交给 HttpResponse。
 * 请求头带当前会话的账号（X-Bind-Phone）与 key（X-Bind-Key）。
 */
public class HttpEngine {

    /** 无可用服务器（未配置服务地址） */
    public static final int ERROR_NO_SERVER = 1000;
    /** 连接失败 */
    public static final int ERROR_CONNECT = 1001;
    /** 应答不是有效的消息 */
    public static final int ERROR_RESPONSE = 1002;
    /** URL 或消息编码错误 */
    public static final int ERROR_ENCODE = 1003;
    /** 未初始化（未登记编解码器） */
    public static final int ERROR_NOT_INIT = 1004;
    /** 服务未开放（消息未登记） */
    public static final int ERROR_NOT_OPEN = 1006;

    public static final String PHONE_HEADER = "X-Bind-Phone";
    public static final String KEY_HEADER = "X-Bind-Key";

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final HttpEngine INSTANCE = new HttpEngine();

    /**
     * Config the cached client was built from; it is compared by identity to decide whether to
     * rebuild.
     */
    private NetConfig clientConfig;

    private OkHttpClient client;

    /**
     * Starts true, so a first success fires no listener call but a first failure does.
     */
    private boolean reachable = true;

    public static HttpEngine getInstance() {
        return INSTANCE;
    }

    /**
     * 发送消息（HttpResponse 为同步时在调用线程上执行）
     *
     * @return 0 已发出；否则为错误码，且不会回调 HttpResponse
     */
    public int send(JSONObject root, final HttpResponse response) {
        // The config is read once and passed into the callbacks, so they notify the listener of
        // this same config.
        NetConfig config = NetManager.getInstance().getConfig();
        String url = response.getUrl();
        if (isEmpty(url)) {
            // getServerUrl wins; getHttpsServerUrl is used only when the former is null or empty.
            url = isEmpty(config.getServerUrl()) ? config.getHttpsServerUrl() : config.getServerUrl();
        }
        if (isEmpty(url)) {
            // 网络配置中没有服务地址（如首次登录前）时，使用登录信息中的服务
            url = SessionManager.getInstance().getServerUrl();
        }
        if (isEmpty(url)) {
            return ERROR_NO_SERVER;
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (null == httpUrl) {
            return ERROR_ENCODE;
        }
        // Checked after the URL checks, so a bad URL is reported as ERROR_ENCODE even when
        // offline.
        if (!StartupInitializer.isNetworkAvailable()) {
            return ERROR_CONNECT;
        }

        Request.Builder builder = new Request.Builder().url(httpUrl)
                .post(RequestBody.create(JSON_TYPE, root.toString()));
        SessionManager session = SessionManager.getInstance();
        String account = session.getAccount();
        // Without an account neither header is sent, even if a key exists.
        if (!isEmpty(account)) {
            builder.header(PHONE_HEADER, account);
            String key = session.getKey();
            if (!isEmpty(key)) {
                builder.header(KEY_HEADER, key);
            }
        }
        Call call = client(config).newCall(builder.build());

        if (response.isSynchronous()) {
            // execute blocks the calling thread; an IOException there becomes ERROR_CONNECT, and
            // the reply is closed after onReply returns.
            try (Response reply = call.execute()) {
                onReply(config, reply, response);
            } catch (IOException e) {
                onFailure(config, response);
            }
        } else {
            // OkHttp runs these callbacks on its dispatcher threads, not on the caller's thread.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The qualified call is needed because the Callback's own onFailure would
                    // otherwise shadow the engine's method.
                    HttpEngine.this.onFailure(config, response);
                }

                @Override
                public void onResponse(Call call, Response reply) {
                    try {
                        onReply(config, reply, response);
                    } finally {
                        // Closing in finally releases the connection even if onReply throws.
                        reply.close();
                    }
                }
            });
        }
        // 0 only means the call was dispatched; the outcome arrives through HttpResponse.
        return 0;
    }

    private void onReply(NetConfig config, Response reply, HttpResponse response) {
        // Any HTTP reply, even an error status, marks the server reachable because it answered.
        setReachable(config, true);
        JSONObject json;
        try {
            // A non-2xx status, a missing or unreadable body, or text that is not a JSON object
            // all end as ERROR_RESPONSE; e.g. a 200 with body "[]" fails JSONObject parsing.
            json = reply.isSuccessful() && null != reply.body() ? new JSONObject(reply.body().string()) : null;
        } catch (IOException | JSONException e) {
            json = null;
        }
        if (null == json) {
            response.onError(ERROR_RESPONSE);
        } else {
            response.onReply(json);
        }
    }

    private void onFailure(NetConfig config, HttpResponse response) {
        setReachable(config, false);
        response.onError(ERROR_CONNECT);
    }

    /**
     * 服务可达状态变化时通知配置中的网络监听
     */
    private void setReachable(NetConfig config, boolean value) {
        boolean changed;
        // Compare-and-set under the lock makes each real transition fire exactly one notification;
        // the listener itself is called outside the lock.
        synchronized (this) {
            changed = reachable != value;
            reachable = value;
        }
        if (changed && null != config.getNetworkListener()) {
            config.getNetworkListener().onNetworkChanged(value);
        }
    }

    /**
     * 按配置创建客户端；配置更换后重建
     */
    private synchronized OkHttpClient client(NetConfig config) {
        // Because the comparison is by identity, a new NetConfig object rebuilds the client even
        // when its settings are equal.
        if (null == client || clientConfig != config) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            if (null != config.getDnsResolver()) {
                builder.dns(config.getDnsResolver());
            }
            SslContextProvider ssl = config.getSslProvider();
            if (null != ssl) {
                // The socket factory and trust manager come from the same provider; without a
                // provider OkHttp's defaults apply.
                builder.sslSocketFactory(ssl.getSocketFactory(), ssl.getTrustManager());
            }
            if (null != config.getHostnameVerifier()) {
                builder.hostnameVerifier(config.getHostnameVerifier());
            }
            client = builder.build();
            clientConfig = config;
        }
        return client;
    }

    private static boolean isEmpty(String s) {
        return null == s || s.isEmpty();
    }
}

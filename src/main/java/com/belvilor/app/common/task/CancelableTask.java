/*
 * Sends one message type through RequestSender and turns each reply into a typed ResponseCallback
 * call. send() counts the request as pending and stamps it with the current generation. post()
 * sends it and may resend once. onReply() drops stale replies, applies the shared cache, parses
 * the body and applies the delivery flags. stop() bumps the generation so older replies are
 * discarded, and the cacheEnabled, needsAck and silent flags are read only when a reply arrives.
 */
package com.belvilor.app.common.task;

import com.belvilor.app.core.json.request.NoOpRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import lib.base.core.net.RequestSender;
import lib.common.base.data.json.JsonArrayUtils;
import sdk.client.core.auth.SessionManager;

/**
 * 一次性的请求：把消息体按消息类型发出，应答消息体解析为 T，回调 (结果码, T)。
 * 回调在主线程执行（同步模式下在调用线程）；结果码 0 为成功，失败时 T 为 null。
 * stop() 取消：已发出请求的应答不再回调。
 *
 * @param <T> 应答数据类型，需有无参构造函数
 */
public class CancelableTask<T extends JsonArrayUtils> {

    /** 未登录（会话没有账号）时需要鉴权的请求返回的结果码 */
    public static final int ERROR_NOT_BOUND = 1008;

    /** 应答回调 */
    public interface ResponseCallback<T> {
        void onResponse(int code, T response);
    }

    /** 开启缓存的请求：各消息类型最近一次成功的应答消息体 */
    private static final Map<String, JSONObject> CACHE = new HashMap<>();

    private final String messageType;

    private final Class<T> responseClass;

    private ResponseCallback<T> callback;

    /** stop() 时递增，之前发出的请求的应答被丢弃 */
    private int generation;

    /** 已发出、尚未应答的请求数 */
    private int pending;

    private boolean cancelable;
    private boolean synchronous;
    private boolean authRequired;
    private boolean cacheEnabled;
    private boolean autoRetry;
    private boolean needsAck = true;
    private boolean silent;
    private boolean singleRequest;

    public CancelableTask(String messageType, Class<T> responseClass) {
        this(messageType, responseClass, true);
    }

    /**
     * @param cancelable false 时 stop() 不丢弃应答
     */
    public CancelableTask(String messageType, Class<T> responseClass, boolean cancelable) {
        this.messageType = messageType;
        this.responseClass = responseClass;
        this.cancelable = cancelable;
    }

    public void setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /** true：请求在调用线程上完成，send 返回时已回调 */
    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    /** true：会话没有账号时不发送，直接以 1008 失败 */
    public void setAuthRequired(boolean authRequired) {
        this.authRequired = authRequired;
    }

    /** true：网络失败时使用该消息类型最近一次成功的应答 */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /** true：网络失败时自动重发一次 */
    public void setAutoRetry(boolean autoRetry) {
        this.autoRetry = autoRetry;
    }

    /** false：只发送，不回调应答 */
    public void setNeedsAck(boolean needsAck) {
        this.needsAck = needsAck;
    }

    /** true：失败不回调，只回调成功 */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** true：上一个请求未应答时忽略新的请求 */
    public void setSingleRequest(boolean singleRequest) {
        this.singleRequest = singleRequest;
    }

    /**
     * 发送空消息体
     */
    public void send() {
        send(new NoOpRequest());
    }

    /**
     * 发送消息体
     */
    public void send(JsonArrayUtils body) {
        if (singleRequest && pending > 0) {
            return;
        }
        // Counted before the auth check, so the immediate 1008 reply below also balances it in
        // onReply.
        pending++;
        final int gen = generation;
        // This failure is delivered synchronously on the calling thread, without touching the
        // network.
        if (authRequired && isEmpty(SessionManager.getInstance().getAccount())) {
            onReply(gen, ERROR_NOT_BOUND, null);
            return;
        }
        // A null body is sent as an empty JSON object. autoRetry is captured now, so changing it
        // later does not affect this request.
        post(gen, null == body ? new JSONObject() : body.toJson(), autoRetry);
    }

    private void post(final int gen, final JSONObject json, final boolean retry) {
        RequestSender.getInstance().send(null, json, synchronous, new RequestSender.Callback() {
            @Override
            public String getMessageType() {
                return messageType;
            }

            @Override
            public void onMessage(int code, JSONObject body) {
                // The resend passes retry=false, so a request is sent at most twice. After stop(),
                // the reply goes straight to onReply and is dropped there.
                if (retry && isTransportError(code) && gen == generation) {
                    post(gen, json, false);
                    return;
                }
                onReply(gen, code, body);
            }
        });
    }

    private void onReply(int gen, int code, JSONObject body) {
        // A reply from before the last stop() is ignored without touching pending.
        if (gen != generation) {
            return;
        }
        pending--;
        if (cacheEnabled) {
            synchronized (CACHE) {
                if (0 == code && null != body) {
                    CACHE.put(messageType, body);
                } else if (isTransportError(code) && CACHE.containsKey(messageType)) {
                    code = 0;
                    body = CACHE.get(messageType);
                }
            }
        }
        T response = null;
        // The response object is built only on success, so failure callbacks get null. A success
        // without a body parses an empty object.
        if (0 == code && null != responseClass) {
            response = newResponse();
            response.fromJson(null == body ? new JSONObject() : body);
        }
        // Example: silent with code 1005 returns here, while silent with code 0 still reaches the
        // callback.
        if (!needsAck || (silent && 0 != code) || null == callback) {
            return;
        }
        callback.onResponse(code, response);
    }

    /**
     * 取消：已发出请求的应答不再回调
     */
    public void stop() {
        if (cancelable) {
            generation++;
            // Resetting pending reopens the singleRequest gate at once, even though the old
            // requests may still be in flight.
            pending = 0;
        }
    }

    private T newResponse() {
        try {
            java.lang.reflect.Constructor<T> constructor = responseClass.getDeclaredConstructor();
            // setAccessible lets a private no-argument constructor be used. A missing constructor
            // turns into IllegalStateException on the reply path.
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no default constructor: " + responseClass.getName(), e);
        }
    }

    private static boolean isTransportError(int code) {
        return code >= 1000 && code <= 1007;
    }

    private static boolean isEmpty(String s) {
        return null == s || s.isEmpty();
    }
}

/*
 * Sends one message per call through the Codec registered in MessageRegistry and turns each reply
 * or failure into a fresh T built by reflection. Every call captures the current generation and
 * sync flag. deliver then runs the callback inline in synchronous mode or posts it to the main
 * thread, and drops it if stop has bumped the generation since. The BaseRequest overloads wrap the
 * callback so failed responses first reach the registered ErrorCallback. A request that cannot be
 * encoded or sent is reported through the same onError path as a transport failure.
 */
package com.belvilor.base.json;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.base.engine.message.MessageRegistry;
import sdk.core.base.http.HttpEngine;
import sdk.core.base.protocol.HttpResponse;
import sdk.core.base.protocol.RequestBean;

/**
 * 发送消息并把应答解析为 T。回调在主线程执行（同步模式下在调用线程），成功与失败都会回调，
 * 调用方检查 isSuccess()。stop() 之后不再回调。
 *
 * @param <T> 应答类型，需有无参构造函数
 */
public class JsonRequester<T extends BaseResponse> {

    /** 应答回调 */
    public interface Callback<T> {
        void onResponse(T response);
    }

    /** 消息编解码（MessageRegistry 中登记） */
    public interface Codec {
        /**
         * 组装消息并交给 HttpEngine 发送
         *
         * @return 0 表示已发出，否则为引擎错误码
         */
        int encodeRequest(HttpResponse httpResponse, RequestBean reqBean) throws JSONException;

        /** 把应答 JSON 写入 response */
        void decodeResponse(BaseResponse response, JSONObject json);

        /** 请求未能发出或传输失败 */
        void onRequestError(BaseResponse errorResp);
    }

    /** 应答错误处理（MessageRegistry 中登记） */
    public interface ErrorCallback {
        int resolveErrorCode(int code);

        void handleResponseError(BaseResponse response);
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Class<T> respClass;

    private final Callback<T> callback;

    /** stop() 时递增，之前发出的请求的回调被丢弃 */
    private volatile int generation;

    private boolean synchronous;

    public JsonRequester(Class<T> respClass) {
        this(respClass, null);
    }

    public JsonRequester(Class<T> respClass, Callback<T> callback) {
        this.respClass = respClass;
        this.callback = callback;
    }

    /**
     * 同步模式：请求在调用线程上执行，返回前已回调
     */
    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    /**
     * 发送请求，应答交给 cb；失败时先交给登记的 ErrorCallback 统一提示
     */
    public void request(BaseRequest req, final Callback<T> cb) {
        // The wrapper runs only after deliver's generation check, so a stopped requester skips the
        // ErrorCallback too; when it runs, the ErrorCallback sees a failed response before cb
        // does.
        request(null, req.getMsgType(), req.toJson(), new Callback<T>() {
            @Override
            public void onResponse(T response) {
                ErrorCallback errorCallback = MessageRegistry.getInstance().getErrorCallback();
                if (!response.isSuccess() && null != errorCallback) {
                    errorCallback.handleResponseError(response);
                }
                if (null != cb) {
                    cb.onResponse(response);
                }
            }
        });
    }

    /**
     * 发送请求，应答交给构造时的回调（没有回调时只发送）
     */
    public void send(BaseRequest req) {
        // A null constructor callback still goes through request's wrapper, so failures still
        // reach the registered ErrorCallback; only the final delivery is skipped.
        request(req, callback);
    }

    /**
     * 发送一条消息（不经 ErrorCallback），应答交给 cb
     *
     * @param url 服务地址，null 时使用 NetManager 中配置的地址
     * @param msgType 消息类型，null 表示未登记的消息
     */
    public void request(String url, String msgType, JSONObject body, final Callback<T> cb) {
        // Generation and sync flag are captured here, so later changes apply per request: a reply
        // for a request sent at generation 3 is dropped once stop has made it 4.
        final int gen = generation;
        final MessageRegistry registry = MessageRegistry.getInstance();
        final boolean sync = synchronous;
        HttpResponse sink = new HttpResponse() {
            @Override
            public void onReply(JSONObject json) {
                T response = newResponse();
                // The codec is looked up again when the reply arrives; without one, the response
                // keeps NO_RESULT and is delivered as a failure.
                Codec codec = registry.getCodec();
                if (null != codec) {
                    codec.decodeResponse(response, json);
                }
                deliver(gen, sync, response, cb);
            }

            @Override
            public void onError(int code) {
                T response = newResponse();
                response.setResultCode(code);
                // Every transport or send failure carries this fixed user-facing message, and the
                // response then goes to the codec's onRequestError before delivery.
                response.setResultDesc("网络请求失败，请稍后重试");
                Codec codec = registry.getCodec();
                if (null != codec) {
                    codec.onRequestError(response);
                }
                deliver(gen, sync, response, cb);
            }
        };
        sink.setUrl(url);
        sink.setSynchronous(sync);

        // Sending is refused with an engine error code when no codec is registered, when the type
        // is null (e.g. a numeric id with no registered type), or when encoding throws.
        Codec codec = registry.getCodec();
        int rc;
        if (null == codec) {
            rc = HttpEngine.ERROR_NOT_INIT;
        } else if (null == msgType) {
            rc = HttpEngine.ERROR_NOT_OPEN;
        } else {
            try {
                rc = codec.encodeRequest(sink, new RequestBean(msgType, body));
            } catch (JSONException e) {
                rc = HttpEngine.ERROR_ENCODE;
            }
        }
        // Any nonzero code, from these checks or from encodeRequest itself, goes through the
        // sink's own onError. In asynchronous mode that callback is still posted, so it never runs
        // before request returns.
        if (0 != rc) {
            sink.onError(rc);
        }
    }

    /**
     * 取消：已发出请求的应答不再回调
     */
    public void stop() {
        generation++;
    }

    private void deliver(final int gen, boolean sync, final T response, final Callback<T> cb) {
        if (null == cb) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // The check runs where the callback runs, so a stop on the main thread before a
                // posted task executes still suppresses it.
                if (gen == generation) {
                    cb.onResponse(response);
                }
            }
        };
        if (sync) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    private T newResponse() {
        try {
            // newInstance needs a public no-arg constructor; without one an IllegalStateException
            // is thrown from inside the reply or error path.
            return respClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no public default constructor: " + respClass.getName(), e);
        }
    }
}

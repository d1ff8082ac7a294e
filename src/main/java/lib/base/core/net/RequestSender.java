/*
 * Sends one JSON message through a new JsonRequester and hands the reply's result code and reply
 * object to a Callback. The caller's Callback supplies the message type and receives the outcome.
 * Reply keeps the raw JSON, so the body passed on is the complete response rather than one field
 * of it. The synchronous flag goes straight to the requester.
 */
package lib.base.core.net;

import com.belvilor.base.json.BaseResponse;
import com.belvilor.base.json.JsonRequester;

import org.json.JSONObject;

/**
 * 发送一条消息，把应答的结果码与消息体交给回调（主线程；同步模式下在调用线程）
 */
public class RequestSender {

    /** 消息的发送方 */
    public interface Callback {
        /** 消息类型 */
        String getMessageType();

        /**
         * @param code 结果码，0 为成功
         * @param body 应答消息体，失败时可能为 null
         */
        void onMessage(int code, JSONObject body);
    }

    /** 保存原始消息体的应答 */
    public static class Reply extends BaseResponse {

        /**
         * The whole response object as received, set after the base class has read its own fields.
         */
        private JSONObject body;

        public JSONObject getBody() {
            return body;
        }

        @Override
        public void fromJson(JSONObject json) {
            super.fromJson(json);
            body = json;
        }
    }

    private static final RequestSender INSTANCE = new RequestSender();

    public static RequestSender getInstance() {
        return INSTANCE;
    }

    /**
     * @param url 服务地址，null 时使用网络配置中的地址
     * @return 0：已交给网络引擎，结果经回调返回
     */
    public int send(String url, JSONObject body, Callback callback) {
        return send(url, body, false, callback);
    }

    /**
     * @param synchronous true 时在调用线程上完成请求并回调
     */
    public int send(String url, JSONObject body, boolean synchronous, final Callback callback) {
        // Each send configures its own requester, so the synchronous setting of one call does not
        // carry into the next.
        JsonRequester<Reply> requester = new JsonRequester<>(Reply.class);
        requester.setSynchronous(synchronous);
        // The callback is read here before anything is sent, so a null callback throws
        // NullPointerException at once.
        requester.request(url, callback.getMessageType(), body, new JsonRequester.Callback<Reply>() {
            @Override
            public void onResponse(Reply response) {
                callback.onMessage(response.getResultCode(), response.getBody());
            }
        });
        // Always 0 whatever happens to the request; the request's outcome is not reported through
        // this value.
        return 0;
    }
}

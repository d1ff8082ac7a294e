/*
 * Callback side of one HttpEngine request, which also carries the options HttpEngine reads before
 * sending: the synchronous flag and the target URL.
 */
package sdk.core.base.protocol;

import org.json.JSONObject;

/**
 * HTTP应答接收端，由HttpEngine在请求结束后回调（在工作线程上）
 */
public abstract class HttpResponse {

    /** 同步请求：HttpEngine在调用线程上执行并回调 */
    private boolean synchronous;

    /** 目标地址，null 时使用 NetManager 中配置的服务地址 */
    private String url;

    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    public String getUrl() {
        return url;
    }

    /**
     * HttpEngine treats an empty string like null and falls back to the configured addresses.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /** 收到应答JSON */
    public abstract void onReply(JSONObject json);

    /** 传输失败，code为引擎错误码（1000~1007） */
    public abstract void onError(int code);
}

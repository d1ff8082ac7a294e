/*
 * A message to send: a type plus a JSON body, where a null body becomes an empty JSONObject so
 * getBody never returns null.
 */
package sdk.core.base.protocol;

import org.json.JSONObject;

/**
 * 待发送的消息：消息类型 + 消息体
 */
public class RequestBean {

    private final String msgType;

    private final JSONObject body;

    public RequestBean(String msgType, JSONObject body) {
        this.msgType = msgType;
        this.body = null == body ? new JSONObject() : body;
    }

    public String getMsgType() {
        return msgType;
    }

    public JSONObject getBody() {
        return body;
    }
}

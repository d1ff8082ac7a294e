/*
 * Message request named either by a numeric id resolved through MessageRegistry or by a type
 * string given directly; the message body is whatever toJson produces.
 */
package com.belvilor.base.json;

import lib.common.base.data.json.JsonArrayUtils;
import sdk.base.engine.message.MessageRegistry;

/**
 * 消息请求：按数字消息号（MessageRegistry 中登记的消息类型）或直接按消息类型发送，
 * 消息体为 toJson() 的结果。
 */
public class BaseRequest extends JsonArrayUtils {

    /** 数字消息号，未使用时为 -1 */
    private final int msgId;

    /** 消息类型，按数字消息号构造时为 null */
    private final String msgType;

    public BaseRequest(int msgId) {
        this.msgId = msgId;
        this.msgType = null;
    }

    public BaseRequest(String msgType) {
        this.msgId = -1;
        this.msgType = msgType;
    }

    /**
     * @return 消息类型；数字消息号未登记时为 null
     */
    public String getMsgType() {
        // A type string wins; otherwise the numeric id is looked up on each call, including -1
        // when the type constructor received null.
        return null != msgType ? msgType : MessageRegistry.getInstance().getMessage(msgId);
    }
}

/*
 * Reply base holding result code, description and body; a decoder sets the code and description
 * and passes the body to setMsgBody, which forwards it to fromJson for subclasses to read.
 */
package com.belvilor.base.json;

import org.json.JSONObject;

import lib.common.base.data.json.JsonArrayUtils;

/**
 * 消息应答：结果码、结果描述与消息体。子类在 fromJson(JSONObject) 中读取消息体字段。
 */
public class BaseResponse extends JsonArrayUtils {

    /** 未收到应答时的结果码：不为 0，不会被当作成功 */
    public static final int NO_RESULT = -1;

    /**
     * Starting at NO_RESULT means a response that was never filled in reports isSuccess as false.
     */
    private int resultCode = NO_RESULT;

    private String resultDesc = "";

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public boolean isSuccess() {
        // Only code 0 is success; any other code, including the error codes JsonRequester sets on
        // failure, is not.
        return 0 == resultCode;
    }

    /**
     * 由编解码器调用：把消息体交给 fromJson 解析（body 可为 null）
     */
    public void setMsgBody(JSONObject body) {
        fromJson(body);
    }

    /**
     * @return 供观察者使用的简要状态：结果码
     */
    public int simple() {
        return resultCode;
    }
}

/*
 * Wraps the bind call as a cancelable task of type MSG_ACCOUNT_BIND whose replies are parsed into
 * BindResponse. sendBind packs the phone and code into a BindRequest and sends it, and the reply
 * goes to the callback set beforehand.
 */
package com.belvilor.ryb.d.login;

import com.belvilor.app.common.task.CancelableTask;

/**
 * 账号绑定消息
 */
public class BindMessage extends CancelableTask<BindResponse> {
    /**
     * 绑定消息类型
     **/
    public static final String ACCOUNT_BIND_TYPE = "MSG_ACCOUNT_BIND";

    public BindMessage() {
        super(ACCOUNT_BIND_TYPE, BindResponse.class);

        setCancelable(true);
    }

    /**
     * 发送绑定请求
     */
    public void sendBind(String phone, String code) {
        BindRequest request = new BindRequest();
        request.setMobile(phone);
        request.setValiCode(code);

        send(request);
    }
}

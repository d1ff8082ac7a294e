/*
 * Sends a request whose reply is reported only as a result code, by wrapping a code-only callback
 * into the base task's typed response callback. request(id) sends a body with a single "id" key.
 */
package com.belvilor.app.function.request;

import com.belvilor.app.common.ability.model.KeyValueRequest;
import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.base.bean.json.MsgJsonBody;

/**
 * 只关心结果码的请求（删除、标记已读、提交等）：回调只有结果码，0 为成功
 */
public class DataHandler extends CancelableTask<MsgJsonBody> {

    /** 结果回调（主线程） */
    public interface DataHandlerCallback {
        void onResult(int result);
    }

    public DataHandler(String messageType) {
        super(messageType, MsgJsonBody.class);
    }

    public void setCallback(final DataHandlerCallback callback) {
        // A null callback clears the base callback instead of wrapping null. The response body is
        // dropped and only the code is passed on.
        setCallback(null == callback ? null : new ResponseCallback<MsgJsonBody>() {
            @Override
            public void onResponse(int code, MsgJsonBody response) {
                callback.onResult(code);
            }
        });
    }

    /**
     * 按条目 id 发送请求（默认消息体为 {"id": id}），子类按需要覆盖
     */
    public void request(String id) {
        send(new KeyValueRequest("id", id));
    }
}

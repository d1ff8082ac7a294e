/*
 * Request handler that sends one {idKey: id} message under the message key passed to the
 * superclass.
 */
package com.belvilor.ryb.publish;

import com.belvilor.app.common.ability.model.KeyValueRequest;
import com.belvilor.app.function.request.DataHandler;

/**
 * 已发布内容的删除控制器：按消息类型发出 {idKey: id}，结果码回调给监听者
 */
public class UploadTask extends DataHandler {

    /** 消息体中内容 id 的字段名 */
    private final String idKey;

    public UploadTask(String messageKey, String idKey) {
        super(messageKey);
        this.idKey = idKey;
    }

    @Override
    public void request(String id) {
        send(new KeyValueRequest(idKey, id));
    }
}

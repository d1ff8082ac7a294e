/*
 * Request task that sends a notice draft under the MSG_NOTICE_POST key with a MsgJsonBody reply
 * type. NoticePublishFragment sends through it and receives onResponse.
 */
package com.belvilor.ryb.kindergarten.bulletin.range;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.base.bean.json.MsgJsonBody;

/**
 * 发布通告|通知|公告请求
 */
public class NoticePublishRequest extends CancelableTask<MsgJsonBody> {
    /**
     * 请求消息主键
     */
    public static final String messageKey = "MSG_NOTICE_POST";

    public NoticePublishRequest() {
        super(messageKey, MsgJsonBody.class);
    }
}

/*
 * Upload task for the grow-record delete message, giving the parent growRecordId as its key name.
 */
package com.belvilor.ryb.kindergarten.growth;

import com.belvilor.ryb.publish.UploadTask;

/**
 * 删除成长记录请求
 */
public class GrowRecordDeleteMessage extends UploadTask {

    public static final String MESSAGE_NAME = "MSG_GROW_RECORD_DEL";

    public GrowRecordDeleteMessage() {
        super(MESSAGE_NAME, "growRecordId");
    }
}

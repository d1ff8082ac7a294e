/*
 * Presenter tied to the grow-record detail message name, with GrowRecord as its item type.
 */
package com.belvilor.ryb.kindergarten.growth;

import com.belvilor.ryb.publish.PublishedInfoPresenter;

/**
 * 成长记录详情请求
 */
public class GrowRecordDetailMessage extends PublishedInfoPresenter<GrowRecord> {

    public static final String MESSAGE_NAME = "MSG_GROW_RECORD_DETAIL";

    public GrowRecordDetailMessage() {
        super(MESSAGE_NAME, GrowRecord.class);
    }
}

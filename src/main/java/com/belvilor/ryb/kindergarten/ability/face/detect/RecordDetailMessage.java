/*
 * Binds the fixed message name to the RecordDetail type through the base presenter;
 * RecordDetailFragment creates one as its presenter.
 */
package com.belvilor.ryb.kindergarten.ability.face.detect;

import com.belvilor.ryb.publish.PublishedInfoPresenter;

/**
 * 功能描述:  识别记录详情消息
 */

public class RecordDetailMessage extends PublishedInfoPresenter<RecordDetail> {

    public static final java.lang.String MESSAGE_NAME = "MSG_SMART_VIDEO_RECORD_DETAIL";

    public RecordDetailMessage() {
        super(MESSAGE_NAME, RecordDetail.class);
    }
}

/*
 * Presenter for the class-moment detail message, given MomentInfo.class as its type;
 * MomentDetailFragment creates it as its presenter.
 */
package com.belvilor.ryb.kindergarten.moment;

import com.belvilor.ryb.publish.PublishedInfoPresenter;

/**
 * 课堂动态详情消息
 * 
 */
public class MomentDetailMessage extends PublishedInfoPresenter<MomentInfo> {

    public static final String MSG_NAME = "MSG_CLASS_DYNAMIC_DETAIL";

    /**
     * 构方方法
     * 
     */
    public MomentDetailMessage() {
        super(MSG_NAME, MomentInfo.class);
    }

}

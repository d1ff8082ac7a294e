/*
 * Upload task for the class-moment delete message; MomentDetailFragment uses it as its controller
 * and passes "dynId" to the base.
 */
package com.belvilor.ryb.kindergarten.moment;

import com.belvilor.ryb.publish.UploadTask;

/**
 * 课堂动态删除消息
 * 
 */
public class MomentDeleteMessage extends UploadTask {

    public static final String MSG_NAME = "MSG_CLASS_DYNAMIC_DEL";

    /**
     * 构方方法
     * 
     */
    public MomentDeleteMessage() {
        super(MSG_NAME, "dynId");
    }

}

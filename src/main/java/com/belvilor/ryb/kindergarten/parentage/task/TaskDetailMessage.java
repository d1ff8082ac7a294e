/*
 * Requests one parenting task's detail with message type MSG_PARENTAGE_TASK_DETAIL and has the
 * presenter build the result as a ParentageTask.
 */
package com.belvilor.ryb.kindergarten.parentage.task;

import com.belvilor.ryb.publish.PublishedInfoPresenter;

/**
 * 育儿任务详情请求
 */
public class TaskDetailMessage extends PublishedInfoPresenter<ParentageTask> {

    /**
     * 育儿任务详情请求消息名称
     */
    public static final String MESSAGE_TYPE = "MSG_PARENTAGE_TASK_DETAIL";

    public TaskDetailMessage() {
        super(MESSAGE_TYPE, ParentageTask.class);
    }
}

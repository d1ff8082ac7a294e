/*
 * Defines the delete-task message, sending type MSG_PARENTAGE_TASK_DEL with the task keyed by
 * taskId.
 */
package com.belvilor.ryb.kindergarten.parentage.task;

import com.belvilor.ryb.publish.UploadTask;

/**
 * 删除育儿任务消息
 */
public class TaskDelMessage extends UploadTask {

    /**
     * 删除育儿任务消息名称
     */
    public static final String MESSAGE_TYPE = "MSG_PARENTAGE_TASK_DEL";

    public TaskDelMessage() {
        super(MESSAGE_TYPE, "taskId");
    }
}

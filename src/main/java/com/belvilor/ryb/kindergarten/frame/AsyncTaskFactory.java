/*
 * Maps a stored TreeTask to the object that will run it, choosing the class by the task's integer
 * type. createTask gives types 258 to 263 their own message subclasses and wraps every other type
 * in a plain EditableTask, so it never returns null. createSubTask builds an UploadTask only for
 * type 257 and returns null otherwise, so callers must handle null there.
 */
package com.belvilor.ryb.kindergarten.frame;

import com.belvilor.app.core.asynctask.AsyncSubTask;
import com.belvilor.app.core.asynctask.EditableTask;
import com.belvilor.app.core.asynctask.TaskFactory;
import com.belvilor.app.db.TreeTask;
import com.belvilor.ryb.kindergarten.ability.cloud.ResImportMessage;
import com.belvilor.ryb.kindergarten.b.faceimport.FaceInfoNotify;
import com.belvilor.ryb.kindergarten.growrecord2.GrowRecordMessage;
import com.belvilor.ryb.kindergarten.moment.MomentPostMessage;
import com.belvilor.ryb.kindergarten.parentage.task.TaskPublishMessage;
import com.belvilor.ryb.kindergarten.parentage.completion.CompletionPostMessage;
import com.belvilor.ryb.d.p.media.UploadTask;

/**
 * 按任务类型生成任务实例
 */
public class AsyncTaskFactory implements TaskFactory {

    @Override
    public EditableTask createTask(TreeTask task) {

        // The type is read once and alone picks the class; for example a task of type 261 becomes
        // a CompletionPostMessage.
        switch (task.getType()) {
            case 258: {
                return new MomentPostMessage(task);
            }
            case 259: {
                return new GrowRecordMessage(task);
            }
            case 260: {
                return new TaskPublishMessage(task);
            }
            case 261: {
                return new CompletionPostMessage(task);
            }
            case 262: {
                return new ResImportMessage(task);
            }
            case 263: {
                // 人脸录入通知app
                return new FaceInfoNotify(task);
            }
            // Unknown types still get a base EditableTask rather than null.
            default: {
                return new EditableTask(task);
            }
        }
    }

    @Override
    public AsyncSubTask createSubTask(TreeTask task) {

        // Every type but 257, including 258 to 263, yields no subtask.
        if (task.getType() != 257) {
            return null;
        }

        return new UploadTask(task);
    }

}

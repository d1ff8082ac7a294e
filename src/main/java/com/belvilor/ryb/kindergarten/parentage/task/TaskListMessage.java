/*
 * Loads the task list with message type MSG_PARENTAGE_TASK_LIST and, after each data change,
 * merges in tasks that are still being published locally. findPublishingTasks asks TaskManager for
 * tasks of type 260 and keeps the TaskPublishMessage ones whose built task is publishing.
 * onDataChanged then removes matching publishing entries from items and puts the local copies at
 * the head.
 */
package com.belvilor.ryb.kindergarten.parentage.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.belvilor.app.core.asynctask.EditableTask;
import com.belvilor.app.core.asynctask.TaskManager;
import com.belvilor.app.entity.bean.BaseBean;
import com.belvilor.app.util.Logger;
import common.lib.base.model.ListItem;
import com.belvilor.ryb.widget.BaseListDataSource;

/**
 * 育儿任务列表请求
 */
public class TaskListMessage extends BaseListDataSource<ParentageTask> {

    /**
     * 育儿任务列表请求消息名称
     */
    public static final String MESSAGE_TYPE = "MSG_PARENTAGE_TASK_LIST";

    public TaskListMessage() {
        super(MESSAGE_TYPE, ParentageTask.class, "parentageTaskList");
    }

    private List<ParentageTask> findPublishingTasks() {
        Logger.callerInfo();

        List<ParentageTask> games = new ArrayList<ParentageTask>();

        TaskManager manager = TaskManager.getInstance();

        for (EditableTask task : manager.getTasks(260)) {
            if (task instanceof TaskPublishMessage) {
                Logger.debug("found parenting game publish task.");

                // buildTask makes a new ParentageTask on each call, so the list gets fresh objects
                // built from the upload's bean.
                BaseBean bean = ((TaskPublishMessage) task).buildTask();

                if (bean.isPublishing()) {
                    games.add((ParentageTask) bean);
                }
            }
        }

        return games;
    }

    @Override
    public void onDataChanged() {
        Logger.callerInfo();

        // 查找所有发布中的任务
        List<ParentageTask> publishingList = findPublishingTasks();

        // 若有新的发布中任务，则清除列表中相同的记录，再插入到列表头部
        if (!items.isEmpty()) {
            Logger.debug("clear publishing parenting game first.");

            ParentageTask task;

            Iterator<ParentageTask> iterator = items.iterator();

            while (iterator.hasNext()) {
                task = iterator.next();

                // An entry is removed only when its id matches a local publishing task and the
                // entry is itself flagged as publishing; an entry with the same id that is not
                // publishing stays.
                if (ListItem.containsId(publishingList, task.getId())
                        && task.isPublishing()) {
                    // 移除与发布中任务重复的项目
                    iterator.remove();
                }
            }
        }

        if (!publishingList.isEmpty()) {
            Logger.debug("add publishing parenting game to head.");

            // Reversing before inserting at index 0 puts the last task found first: found order A,
            // B ends up as B, A at the head.
            Collections.reverse(publishingList);

            items.addAll(0, publishingList);
        }
    }
}

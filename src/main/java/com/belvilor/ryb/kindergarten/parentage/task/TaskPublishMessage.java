/*
 * Background upload task that posts a new parenting task or modifies one, passing both message
 * types to PublishTask. The no-argument form uses task type 260, which TaskListMessage queries to
 * find uploads. When read from JSON, its bean is rebuilt as a TaskPublishBean from the bean key.
 * buildTask turns that bean into a ParentageTask for the list, and onEdit reopens the publish form
 * with it.
 */
package com.belvilor.ryb.kindergarten.parentage.task;

import android.content.Intent;

import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.db.TreeTask;
import com.belvilor.ryb.publish.PublishTask;

import java.util.Date;

import org.json.JSONObject;

import lib.common.base.util.time.DateFormatUtil;

/**
 * 发布育儿任务
 */
public class TaskPublishMessage extends PublishTask {

    /**
     * 发送育儿任务消息名称
     */
    public static final String MESSAGE_POST = "MSG_PARENTAGE_TASK_POST";

    public static final String MESSAGE_MOD = "MSG_PARENTAGE_TASK_MOD";

    public TaskPublishMessage() {
        super(260, MESSAGE_MOD, MESSAGE_POST);
    }

    public TaskPublishMessage(TreeTask task) {
        super(task, MESSAGE_MOD, MESSAGE_POST);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    protected void readFromJson(JSONObject json) {
        super.readFromJson(json);

        TaskPublishBean bean = new TaskPublishBean();
        bean.fromJson(json.optJSONObject("bean"));

        setBean(bean);
    }

    @Override
    public void onEdit() {
        Intent anchor = new Intent();

        ParentageTask task = buildTask();
        // The id is cleared before the task is handed to the form.
        task.setId((String) null);

        anchor.putExtra("x_anchor", task.toString());

        PlaceHolderActivity.startWithIntent(TaskPublishFragment.class, anchor);
    }

    public ParentageTask buildTask() {
        ParentageTask gameTask = new ParentageTask();

        // 加入共享属性
        gameTask.fillFrom(bean);

        // A task without an anchor (a new post) uses its own task id. Otherwise the bean's anchor supplies the id.
        if (isAnchorEmpty()) {
            gameTask.setId(getId());
        }
        else {
            gameTask.setId(bean.getAnchor());
        }

        gameTask.setItems(collectResources());
        // The post time shown is the upload task's creation time, formatted.
        gameTask.setPostTime(DateFormatUtil.formatDate(new Date(getCreateTime())));

        return gameTask;
    }
}

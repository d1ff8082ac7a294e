/*
 * Background publish task. Media uploads run as sub-tasks, and each successful upload adds its
 * ResourceInfo to the bean and saves the task record. When all sub-tasks end, the bean is posted
 * to one of two URLs depending on whether it has an anchor, and the server reply sets SUCCESS or
 * FAILED. setBean must be called before getTitle, isAnchorEmpty, collectResources or
 * serialisation, since these use the bean without a check.
 */
package com.belvilor.ryb.publish;

import com.belvilor.app.common.task.CancelableTask;
import com.belvilor.app.core.asynctask.AsyncSubTask;
import com.belvilor.app.core.asynctask.EditableTask;
import com.belvilor.app.core.asynctask.TaskStatus;
import com.belvilor.app.db.TreeTask;
import com.belvilor.app.db.cache.TreeTaskCache;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.p.media.UploadTask;

import com.belvilor.base.bean.json.MsgJsonBody;
import lib.common.base.model.PhotoInfo;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布任务的基类
 */
public abstract class PublishTask extends EditableTask {

    /**
     * 关联锚点时提交发布内容的 URL
     */
    private String submitAnchorUrl;

    /**
     * 未关联锚点时提交发布内容的 URL
     */
    private String submitUrl;

    /**
     * 发布内容
     */
    protected PublishBean bean;

    // 信息发布请求
    private BeanRequest request;

    /**
     * Creates a new task of the given type.
     */
    public PublishTask(int type, String submitAnchorUrl, String submitUrl) {
        super(type);
        this.submitAnchorUrl = submitAnchorUrl;
        this.submitUrl = submitUrl;
    }

    /**
     * Rebuilds a task from its stored record, with the same submit URLs.
     */
    public PublishTask(TreeTask record, String submitAnchorUrl, String submitUrl) {
        super(record);
        this.submitAnchorUrl = submitAnchorUrl;
        this.submitUrl = submitUrl;
    }

    @Override
    public String getDescription() {
        // A non-empty bean title wins; otherwise the base description is used.
        if (bean != null) {
            String title = bean.getTitle();
            if (!StringUtils.isEmpty(title)) {
                return title;
            }
        }
        return super.getDescription();
    }

    /**
     * 标题为空时使用发布内容的任务ID
     */
    @Override
    public String getTitle() {
        // An empty title is replaced by the bean's task id and stored, so later calls return that
        // id.
        String title = super.getTitle();
        if (StringUtils.isEmpty(title)) {
            title = bean.getTaskId();
            this.setTitle(title);
        }
        return title;
    }

    /**
     * 已保存的资源加上未成功上传的资源
     */
    public List<ResourceInfo> collectResources() {

        List<ResourceInfo> resources = new ArrayList<>();

        // 先添加上次保存的信息
        List<ResourceInfo> lastConfirmed = bean.getResources();
        if (CollectionUtils.size(lastConfirmed) > 0) {
            resources.addAll(lastConfirmed);
        }

        // Only TASK_IMAGE sub-tasks that are UploadTasks and not in SUCCESS are added. Successful
        // ones are already in the bean's resources through onSubTaskFinished, so nothing is
        // counted twice. With 3 image uploads and 2 done, the result is 2 saved resources plus 1
        // pending.
        List<AsyncSubTask> subTasks = this.getTasks(PublishFragment.TASK_IMAGE);
        for (AsyncSubTask task : subTasks) {
            if (task instanceof UploadTask) {
                UploadTask imgTask = (UploadTask) task;
                if (!imgTask.isInStatus(TaskStatus.SUCCESS)) {
                    PhotoInfo info = imgTask.getMediaInfo();
                    if (info != null) {
                        resources.add(new ResourceInfo(info));
                    }
                }
            }
        }

        return resources;
    }

    public boolean isAnchorEmpty() {
        return StringUtils.isEmpty(bean.getAnchor());
    }

    public void setBean(PublishBean bean) {
        this.bean = bean;
    }

    /**
     * 覆盖用于更新记录资源信息
     */
    @Override
    protected void onSubTaskFinished(AsyncSubTask subTask, Object result) {
        // Non-successful sub-tasks skip this step but still reach the base handler below.
        if (subTask.isInStatus(TaskStatus.SUCCESS)) {
            if (result instanceof ResourceInfo) {
                bean.addResource((ResourceInfo) result);

                // The record is saved after every success, so a task rebuilt from it keeps the
                // resources already uploaded.
                TreeTaskCache.updateTask(this.toRecord());
            } else {
                Logger.warn("result object is not ResourceInfo.");
            }
        }

        // Called last, so the base class sees the bean with the new resource already added.
        super.onSubTaskFinished(subTask, result);
    }

    @Override
    protected void writeToJson(JSONObject json) throws JSONException {
        super.writeToJson(json);

        // Stores the bean together with its resources, so the record constructor can rebuild the
        // task state.
        json.put("bean", bean.toJsonWithResources());
    }

    @Override
    protected void onAllSubTasksDone() {
        if (bean == null) {
            Logger.error("publishBean is null.");
            this.changeStatus(TaskStatus.FAILED, null);
            return;
        }

        // One failed upload fails the whole task, and nothing is posted.
        if (this.hasFailedSubTask()) {
            this.changeStatus(TaskStatus.FAILED, null);
            return;
        }

        // 执行信息发布
        if (request == null) {
            // The request is created once and reused, so its URL is fixed by the anchor state at
            // the first send.
            request = new BeanRequest(isAnchorEmpty());
        }
        request.send(bean);
    }

    /**
     * 发布请求
     */
    private class BeanRequest extends CancelableTask<MsgJsonBody>
            implements CancelableTask.ResponseCallback<MsgJsonBody> {

        public BeanRequest(boolean anchorEmpty) {
            super(
                    // 是否关联锚点决定了发布地址
                    anchorEmpty ? submitUrl : submitAnchorUrl, MsgJsonBody.class);
            this.setCallback(this);
            // The request runs asynchronously, and its result comes back through onResponse on
            // this same object.
            this.setSynchronous(false);
        }

        /**
         * 请求结束
         */
        @Override
        public void onResponse(int err, MsgJsonBody result) {
            // 同时更新任务状态
            if (err == 0) {
                // An error code of 0 means success, and the response body is passed on. Any other
                // code fails the task, with the code as a string.
                changeStatus(TaskStatus.SUCCESS, result);
            } else {
                changeStatus(TaskStatus.FAILED, Integer.toString(err));
            }
        }
    }
}

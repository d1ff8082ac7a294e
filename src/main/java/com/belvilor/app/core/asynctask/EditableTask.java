/*
 * Defines a top-level task that holds AsyncSubTask children and stores its title, description,
 * content and creation time in the row's JSON. Sub-tasks that have no id get a key derived from
 * this task's id. Each finished sub-task has its state written to the local cache before the base
 * class moves on to the next one.
 */
package com.belvilor.app.core.asynctask;

import android.support.annotation.Nullable;

import com.belvilor.app.db.TreeTask;
import com.belvilor.app.db.cache.TreeTaskCache;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可编辑任务基类
 *
 */
public class EditableTask extends CompositeTask<AsyncSubTask> {

  /**
   * 任务ID前缀
   */
  public static final String TASK_PREFIX = "aTask:";

  /**
   * 任务创建时间
   */
  private long createTime;

  /**
   * 任务内容
   */
  private String content;

  /**
   * 任务标题
   */
  private String title;

  /**
   * 任务描述
   */
  private String description;

  public EditableTask(int type) {
    this(StringUtils.randomString(5), type);
  }

  public EditableTask(String id, int type) {
    // A new task's id always carries TASK_PREFIX, while the record constructor keeps the stored id
    // as it is.
    super(TASK_PREFIX.concat(id), "AsyncTask-", type);
    createTime = System.currentTimeMillis();
  }

  public EditableTask(TreeTask record) {
    // createTime is not set here. It comes from "ct" in readFromJson, or is 0 when that key is
    // missing.
    super(record, "AsyncTask-");
  }

  @Override
  public void addSubTask(AsyncSubTask subTask) {
    if (subTask == null) {
      Logger.error("subTask is null.");
      return;
    }

    if (StringUtils.isEmpty(getId())) {
      Logger.error("this task id is empty.");
      return;
    }

    // 子任务无ID时，以主任务ID和序号生成
    if (StringUtils.isEmpty(subTask.getId())) {
      // Uses the count before adding, which is the zero-based position. Example: with two
      // sub-tasks present and id "aTask:k1", the key becomes "aTask:k1:2".
      subTask.setKey(getId() + ":" + getSubTaskCount());
    }
    super.addSubTask(subTask);
  }

  /**
   * 编辑任务 <p>
   * 需要子类覆写
   */
  public void onEdit() {
    Logger.debug("override to do the edit job.");
  }

  /**
   * 是否可编辑
   */
  public boolean isEditable() {
    // Defaults to false, so a subclass must override both this and onEdit for edit() to do
    // anything.
    return false;
  }

  public void setContent(String content) {
    this.content = content;
  }

  /**
   * 可编辑时执行编辑
   */
  public final void edit() {
    if (!isEditable()) {
      Logger.error("task is not editable, plz set to editable first.");
      return;
    }

    onEdit();
  }

  public String getContent() {
    return content;
  }

  /**
   * 子任务执行完成回调
   * <p> 子任务不在运行中时，更新本地缓存中的任务状态
   * @hide
   */
  @Override
  protected void onSubTaskFinished(AsyncSubTask subTask, @Nullable Object result) {
    if (!subTask.isInStatus(TaskStatus.RUNNING)) {
      // The state is stored before the base class moves on to the next sub-task.
      TreeTaskCache.updateTaskState(subTask.getId(), subTask.getStatusValue());
    }

    super.onSubTaskFinished(subTask, result);
  }

  public long getCreateTime() {
    return createTime;
  }

  public String getDescription() {
    return description;
  }

  public String getTitle() {
    return title;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  protected void writeToJson(JSONObject writer) throws JSONException {
    // putOpt skips null values, so unset fields are left out of the JSON.
    writer.putOpt("cv", getContent());
    writer.putOpt("tt", getTitle());
    writer.putOpt("dc", getDescription());
    writer.put("ct", createTime);
  }

  @Override
  protected void readFromJson(JSONObject reader) {
    // optString gives an empty string for a missing key, so a field saved as null comes back as ""
    // rather than null.
    setContent(reader.optString("cv"));
    setTitle(reader.optString("tt"));
    setDescription(reader.optString("dc"));
    createTime = reader.optLong("ct");
  }

}

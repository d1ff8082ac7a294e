/*
 * Runs an ordered list of sub-tasks one after another and reports status and progress upward, so
 * that the tasks form a tree in which every node is itself a CompositeTask. execute resets the
 * index and calls executeNext, which gives the current sub-task a listener pointing back here.
 * Every non-running status that a sub-task reports lands in onSubTaskFinished, which advances the
 * index and calls executeNext again. This repeats until the list is exhausted or a skippable
 * sub-task meets an earlier failure. Status changes go synchronously to the parent and are posted
 * to the UI thread for the external listener. toRecords and the record constructor turn the tree
 * into flat TreeTask rows and back, with the row content filled by the subclass JSON hooks.
 */
package com.belvilor.app.core.asynctask;

import com.belvilor.app.core.base.Task;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.db.TreeTask;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组合任务
 * <p> 每个组合任务中可以包含一组多个子任务，按顺序依次执行
 *
 * @param <T> 子任务类型
 *
 */
public abstract class CompositeTask<T extends CompositeTask> implements Task {

  /**
   * 任务监听接口
   * <p> 提供任务执行情况的回调
   *
   */
  public interface TaskListener<T extends CompositeTask> {

    /**
     * 任务完成回调
     */
    void onResult(T t, Object resp);

    /**
     * 任务进度回调
     */
    void onProgress(T t, int progress);
  }

  /**
   * 任务标识
   * @hide
   */
  String id;
  /**
   * 日志标签
   * <p> 格式：前缀+任务标识+" | "
   */
  private String tag;
  /**
   * 任务进度
   * <p> 范围：[0-100]
   */
  private int progress = 0;
  /**
   * 当前任务索引
   * <p> 从0开始；为负值或大于已设置任务数量，表示没有或者完成
   * @hide
   */
  private int currentIndex = 0;
  /**
   * 任务重试次数
   */
  private int retryCount = 0;
  /**
   * 任务类型
   */
  private int type;
  /**
   * 是否自动回收子任务占用内存
   */
  private boolean autoRelease = true;
  /**
   * 任务状态
   */
  private TaskStatus status = TaskStatus.PREPARE;
  /**
   * 子任务列表
   */
  private List<T> subTasks = new ArrayList<>();
  /**
   * 子任务失败时返回数据
   */
  private Object result = null;
  /**
   * 单个子任务监听
   * <p>
   *     子任务进度和任务结果回调本任务
   */
  private TaskListener<T> subTaskListener = new TaskListener<T>() {
    @Override
    public void onProgress(T subTask, int progress) {
      onSubTaskProgress(subTask, progress);
    }

    @Override
    public void onResult(T subTask, Object result) {
      // Every status change of the sub-task arrives here, including RUNNING, and onSubTaskFinished
      // filters those RUNNING reports out.
      onSubTaskFinished(subTask, result);
    }
  };

  /**
   * 父任务回调接口
   * @hide
   */
  private TaskListener<CompositeTask> parentListener;

  /**
   * 本任务回调接口
   * @hide
   */
  private TaskListener<CompositeTask> listener;

  CompositeTask(String tag, int type) {
    // With a null id, getId() returns "" and the tag holds "null".
    this(null, tag, type);
  }

  /**
   * Restores id, type and status from a stored row. The status is converted back through
   * TaskStatus.valueOf. readFromJson runs inside this constructor, before any subclass field
   * initializer or constructor body, so a subclass field given an initializer would overwrite what
   * was read.
   */
  protected CompositeTask(TreeTask record, String tag) {
    this.id = record.getId();
    this.type = record.getType();
    this.status = TaskStatus.valueOf(record.getStatus());
    this.tag = tag.concat(String.valueOf(id)).concat(" | ");

    try {
      // Malformed content is only logged, and every field the subclass would have read keeps its
      // default.
      readFromJson(new JSONObject(record.getContent()));
    } catch (JSONException e) {
      Logger.logException(e);
    }
  }

  CompositeTask(String id, String tag, int type) {
    this.id = id;
    this.type = type;
    // Tag example: the prefix "AsyncTask-" with id "aTask:abc" gives "AsyncTask-aTask:abc | ".
    this.tag = tag.concat(String.valueOf(id)).concat(" | ");
  }

  /**
   * 释放子任务所占用的资源
   * <p> 顶层任务将会级联释放
   * @hide
   */
  private void releaseSubTasks() {
    Logger.debug(tag);

    // 释放全部子任务资源，释放顺序由内向外
    for (T subTask : subTasks) {
      ((CompositeTask) subTask).releaseSubTasks();
    }
    // Runs only after the hooks of every descendant, so an override can assume its children have
    // already released.
    onReleaseSubTasks();
  }

  protected void onReleaseSubTasks() {}

  /**
   * 若为true，且前面有失败的子任务，则该子任务不再执行，本任务失败 <p>
   * 默认为false
   */
  protected boolean isSkippable() {
    // When a sub-task returns true and any earlier sibling has FAILED, executeNext fails this
    // whole task at that point instead of running the sub-task. Sub-tasks that return false still
    // run after a failure.
    return false;
  }

  private void disableAutoRelease() {
    // Called by addSubTask when the parent is not a root (type 0), so only tasks added directly to
    // a root, or never added to a parent, free their sub-tasks on success.
    autoRelease = false;
  }

  /**
   * 开始调度下一个任务
   */
  private void executeNext() {
    Logger.debug(tag, "currTaskIndex: ", Integer.toString(currentIndex));
    // A sub-task result that arrives after this task left RUNNING, for example after stop(), does
    // not start the next sub-task.
    if (!isInStatus(TaskStatus.RUNNING)) {
      Logger.debug(tag, "task is not running.");
      return;
    }

    // 子任务执行完成
    if (currentIndex >= getSubTaskCount()) {
      // 当前任务已经执行完了
      if (hasFailedSubTask()) {
        // Reached only after every sub-task has been tried, and result holds the value from the
        // latest failing sub-task. Example: with three sub-tasks, the second fails and the third
        // succeeds; when currentIndex reaches 3, the task turns FAILED with the second one's
        // result.
        changeStatus(TaskStatus.FAILED, result);
      } else {
        onAllSubTasksDone();
      }
      return;
    }

    // 没有完成，调度此任务
    CompositeTask subTask = subTasks.get(currentIndex);

    // 判断是否失败
    if (subTask.isSkippable() && hasFailedSubTask()) {
      // 前面有失败的，下面都不执行了
      changeStatus(TaskStatus.FAILED, result);
      return;
    }

    Logger.debug(tag, "subTask execute...");
    // The listener must be attached before execute, so that the sub-task's own RUNNING and final
    // status changes reach onSubTaskFinished. The raw cast only bridges the generic parameter.
    subTask.parentListener = (TaskListener<CompositeTask>) (TaskListener) subTaskListener;
    subTask.execute();
  }

  @Override
  public final void execute() {
    // A second execute while running is ignored, so a sub-task added mid-run is picked up only
    // when executeNext reaches its index.
    if (isInStatus(TaskStatus.RUNNING)) {
      Logger.warn(tag, "task already running.");
      return;
    }

    if (isInStatus(TaskStatus.SUCCESS)) {
      Logger.debug(tag, "task already success.");

      // Re-announces SUCCESS so that a waiting parent advances. This also sets progress to 100
      // and, with auto-release on, releases the sub-tasks again.
      changeStatus(TaskStatus.SUCCESS, null);
      return;
    }

    // A failed task is not rerun until retryFromFailure moves it back to PREPARE; this branch only
    // repeats the FAILED notification, with a null result.
    if (isInStatus(TaskStatus.FAILED)) {
      Logger.debug(tag, "task in fail, you should failToRetry() before execute.");

      // 再次通知
      changeStatus(TaskStatus.FAILED, null);
      return;
    }

    // 初次执行，需从头开始
    currentIndex = 0;
    // Reached from PREPARE or STOPPED, and restarts at index 0. Sub-tasks that are already SUCCESS
    // simply re-report success and are skipped past.
    changeStatus(TaskStatus.RUNNING, null);

    // 执行第currentIndex个子任务
    executeNext();
  }

  /**
   * Checks direct children only, not deeper descendants, and returns on the first match.
   */
  public boolean hasSubTaskWithStatus(TaskStatus status) {
    for (CompositeTask subTask : subTasks) {
      if (subTask.isInStatus(status)) {
        Logger.debug(tag, String.valueOf(status), " subTask exist.");
        return true;
      }
    }

    Logger.debug(tag, String.valueOf(status), " subTask not exist.");
    return false;
  }

  /**
   * 子任务全部执行完成
   */
  protected void onAllSubTasksDone() {
    // Default completion. An override must still call changeStatus at some point, or the task
    // stays RUNNING.
    Logger.debug(tag);
    changeStatus(TaskStatus.SUCCESS, null);
  }

  public T getCurrentSubTask() {
    Logger.debug(tag);
    // Returns null when the index is outside the list, for example after every sub-task has
    // finished (the index equals the count) or after the current first sub-task was removed (index
    // -1).
    int index = currentIndex;
    if (index >= 0 && index < getSubTaskCount()) {
      return subTasks.get(currentIndex);
    }
    return null;
  }

  /**
   * 获取任务Id
   * @hide
   */
  public String getId() {
    return StringUtils.nullToEmpty(id);
  }

  /**
   * 获取任务进度
   */
  public int getProgress() {
    return progress;
  }

  public int getRetryCount() {
    return retryCount;
  }

  /**
   * 获取任务状态
   *
   * @return 任务状态
   */
  public int getStatusValue() {
    return status.getValue();
  }

  /**
   * 获取子任务数量
   */
  public int getSubTaskCount() {
    return subTasks.size();
  }

  /**
   * 根据类型获取子任务列表
   *
   * @param type 类型
   * @return 子任务列表
   */
  public List<T> getTasks(int type) {
    // Returns a new list filled with the direct children whose type matches the argument.
    List<T> subTasks = new ArrayList<>();
    for (T subTask : this.subTasks) {
      if (subTask.getType() == type) {
        subTasks.add(subTask);
      }
    }
    return subTasks;
  }

  /**
   * 获取子任务列表
   * @hide
   */
  public List<T> getSubTasks() {
    // Returns a copy, so callers such as clearTasks can remove sub-tasks while looping over it.
    List<T> subTasks = new ArrayList<>();
    for (T subTask : this.subTasks) {
      subTasks.add(subTask);
    }

    return subTasks;
  }

  /**
   * 根据ID获取子任务
   *
   * @param taskId 子任务ID
   */
  public T getSubTaskById(String taskId) {
    for (T subTask : subTasks) {
      if (StringUtils.isEqual(subTask.getId(), taskId)) {
        return subTask;
      }
    }

    return null;
  }

  /**
   * 获取任务类型
   *
   * @return 任务类型
   */
  public int getType() {
    return type;
  }

  /**
   * 判断子任务中是否有失败的
   */
  public boolean hasFailedSubTask() {
    return hasSubTaskWithStatus(TaskStatus.FAILED);
  }

  /**
   * 指定任务是否为顶级任务
   *
   * @return true：顶级任务， false：子任务
   */
  public boolean isRootTask() {
    // Whether a task is a root depends only on type 0. TaskManager is built with type 0, so the
    // tasks added directly to it keep auto-release.
    return type == 0;
  }

  /**
   * 判定当前任务及其子任务是否全部执行成功
   */
  public boolean isAllSuccess() {
    // Recursive: true only if this task and every descendant are SUCCESS. A task with no sub-tasks
    // depends only on its own status.
    for (CompositeTask subTask : subTasks) {
      if (!subTask.isAllSuccess()) {
        Logger.debug(tag, " subTask not success.");
        return false;
      }
    }

    Logger.debug(tag, " this subTask is all success.");
    return isInStatus(TaskStatus.SUCCESS);
  }

  /**
   * 当前任务是否处于指定的状态
   *
   * @param status 指定状态
   * @return true：处于， false：否
   */
  public boolean isInStatus(TaskStatus status) {
    return this.status == status;
  }

  public void retryFromFailure() {
    // SUCCESS, RUNNING and PREPARE tasks are left unchanged. Only FAILED raises retryCount, while
    // a STOPPED task is reset without counting.
    boolean isFailed = isInStatus(TaskStatus.FAILED);
    boolean isStopped = isInStatus(TaskStatus.STOPPED);

    if (isFailed) {
      retryCount++;
    }

    if (isFailed || isStopped) {
      // Children are reset first, each by the same rule, so successful sub-tasks stay SUCCESS and
      // are passed over quickly on the next run.
      for (CompositeTask subTask : subTasks) {
        subTask.retryFromFailure();
      }

      changeStatus(TaskStatus.PREPARE, null);
    }
  }

  /**
   * 停止当前任务
   */
  public void stop() {
    Logger.debug(tag);
    // Detaching from the parent first keeps this STOPPED change out of the parent's
    // onSubTaskFinished, which would otherwise advance to the next sibling. In SUCCESS, FAILED or
    // STOPPED status, nothing else changes.
    parentListener = null;

    if (isInStatus(TaskStatus.PREPARE)) {
      changeStatus(TaskStatus.STOPPED, null);
    } else if (isInStatus(TaskStatus.RUNNING)) {
      CompositeTask currentTask = getCurrentSubTask();
      if (currentTask != null) {
        // Stops the current sub-task, which in turn stops its own current sub-task further down
        // the tree.
        currentTask.stop();
      }

      changeStatus(TaskStatus.STOPPED, null);
    }
  }

  /**
   * 添加子任务
   * <p> 非顶级任务的子任务不自动释放
   */
  public void addSubTask(T subTask) {
    Logger.debug(tag);
    if (subTask != null) {
      if (!isRootTask()) {
        ((CompositeTask) subTask).disableAutoRelease();
      }
      subTasks.add(subTask);
    }
  }

  /**
   * 移除子任务
   * <p> 移除当前或之前的子任务时，当前任务索引前移
   */
  void removeSubTask(T subTask) {
    Logger.debug(tag);
    if (subTask == null) {
      return;
    }

    // indexOf compares with equals, so the first matching sub-task is the one whose position is
    // used.
    int index = subTasks.indexOf(subTask);
    if (index < 0) {
      Logger.error(tag, "subTask not belong this task.");
      return;
    }

    int current = currentIndex;
    // Keeps currentIndex on the same logical position. Example: with current 2, removing index 0
    // gives 1, which still points at the same sub-task. Removing the current one (index 2) also
    // gives 1, so the next increment runs the sub-task that shifted into slot 2.
    if (index <= current) {
      if (current == index && subTask.isInStatus(TaskStatus.RUNNING)) {
        // A running current sub-task is stopped, which also detaches it from this task.
        subTask.stop();
      }
      currentIndex--;
    }
    subTasks.remove(subTask);
  }

  /**
   * 递归序列化输出数据库记录
   *
   * @return 记录列表， 顶层任务信息，放在列表最后
   * @hide
   */
  public List<TreeTask> toRecords() {
    List<TreeTask> records = new ArrayList<>();

    // 子任务优先顺序添加
    for (T subTask : subTasks) {
      // Each sub-task adds its own subtree via toRecords, with itself last in that list.
      // This task comes last.
      List<TreeTask> subRecords = subTask.toRecords();
      // Only the direct child's own row gets this task's id as its parent; deeper rows received
      // theirs from the child's call. Example: R holding A (which holds A1) and B yields A1, A, B,
      // R, with A and B pointing at R. This task's own row gets no parent id here.
      subRecords.get(subRecords.size() - 1).setParentId(getId());
      records.addAll(subRecords);
    }

    // 最后添加自身
    records.add(toRecord());

    return records;
  }

  public TreeTask toRecord() {
    TreeTask task = new TreeTask();
    task.setId(getId());
    task.setType(type);
    task.setStatus(status.getValue());
    // Each row is tagged with the id of the current session.
    task.setAccountId(AppEnv.getSession().getId());

    try {
      JSONObject json = new JSONObject();
      writeToJson(json);
      // If writeToJson throws, the row is still returned, only without content.
      task.setContent(json.toString());
    } catch (JSONException e) {
      Logger.logException(e);
    }

    return task;
  }

  /**
   * 写入数据库
   * @hide
   */
  protected abstract void writeToJson(JSONObject resp) throws JSONException;

  /**
   * 从数据库结果中读取并还原任务参数
   * @hide
   */
  protected abstract void readFromJson(JSONObject reader);

  public int getCurrentIndex() {
    return currentIndex;
  }

  /**
   * 设置当前任务状态监听器
   */
  public void setListener(TaskListener<CompositeTask> listener) {
    this.listener = listener;
  }

  /**
   * 更新当前任务进度，回调通知
   * @hide
   */
  protected void onSubTaskProgress(T subTask, int progress) {
    // 实际进度 = (已完成任务数 * 100 + 子任务实际进度) / 任务总数量
    updateProgress((currentIndex * 100 + progress) / getSubTaskCount());
  }

  /**
   * 更新进度并回调通知
   * @hide
   */
  protected void updateProgress(int progress) {
    Logger.debug(tag, "progress: ", Integer.toString(progress));
    // For composite parents, the value comes from onSubTaskProgress. Example: the sub-task at
    // index 1 of 4 reporting 50 gives (100 + 50) / 4 = 37, using integer division.
    this.progress = progress;

    if (parentListener != null) {
      // The parent is told synchronously on the calling thread, so its own progress is updated
      // before this method returns.
      parentListener.onProgress(this, progress);
    }

    if (listener != null) {
      TaskExecutor.getInstance().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Checked again because setListener(null) may clear the listener before the posted
          // runnable runs. The runnable reads the progress field at run time, so the value may be
          // newer than the one passed in.
          if (listener != null) {
            listener.onProgress(CompositeTask.this, CompositeTask.this.progress);
          }
        }
      });
    }
  }

  /**
   * 改变任务状态
   * @hide
   */
  protected void changeStatus(TaskStatus status, Object result) {
    Logger.debug(tag, "status: ", String.valueOf(status), " | result: ", String.valueOf(result));
    this.status = status;

    boolean isAllSuccess = isInStatus(TaskStatus.SUCCESS);
    if (isAllSuccess) {
      // Success forces progress to 100 whatever was last reported; other statuses leave progress
      // unchanged.
      progress = 100;
    }

    if (parentListener != null) {
      // The parent's onSubTaskFinished may start its next sub-task inside this call, before the UI
      // listener is posted and before the release below.
      parentListener.onResult(this, result);
    }

    if (listener != null) {
      TaskExecutor.getInstance().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          if (listener != null) {
            listener.onResult(CompositeTask.this, result);
          }
        }
      });
    }

    // Releasing happens only on SUCCESS and only when auto-release was not disabled by a non-root
    // parent.
    if (autoRelease && isAllSuccess) {
      releaseSubTasks();
    }
  }

  /**
   * 子任务执行完成回调
   * @hide
   */
  protected void onSubTaskFinished(T subTask, Object result) {
    Logger.debug(tag, "result: ", String.valueOf(result));

    // RUNNING reports are ignored. Any other status, whether SUCCESS, FAILED, STOPPED or PREPARE,
    // moves on to the next sub-task.
    if (!subTask.isInStatus(TaskStatus.RUNNING)) {
      if (subTask.isInStatus(TaskStatus.FAILED)) {
        // Only a failure overwrites the stored result, so a later success does not clear it, and
        // executeNext reports the value of the last failure.
        this.result = result;
      }

      // 子任务调度完毕，开始下一个子任务，不论成功or失败
      subTask.stop();

      // 下一个子任务
      currentIndex++;
      // The stop() just above cleared the finished sub-task's parent link, so a later
      // re-announcement from it cannot advance this task a second time.
      executeNext();
    }
  }

}

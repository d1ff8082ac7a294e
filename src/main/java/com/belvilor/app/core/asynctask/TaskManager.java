/*
 * Keeps the top-level tasks as children of a single root task (type 0) that runs them one by one,
 * and mirrors changes into TreeTaskCache. New tasks are saved as flat rows and either run at once
 * or are held back when off Wi-Fi. loadTasks rebuilds the tree from saved rows. The manager never
 * stays SUCCESS or FAILED: both become STOPPED, and a STOPPED manager restarts while any task is
 * PREPARE. A successful task is removed from memory and storage, and its result is kept in
 * resultCache.
 */
package com.belvilor.app.core.asynctask;

import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.db.TreeTask;
import com.belvilor.app.db.cache.TreeTaskCache;
import com.belvilor.app.device.network.NetworkInfo2;
import com.belvilor.app.device.network.NetworkManager;
import com.belvilor.app.activity.ActivityStack;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步任务管理类
 * <p>
 * 进行异步任务的添加、更新、删除操作，同时提供任务的启停、删除、重试等功能
 *
 */
public class TaskManager extends CompositeTask<EditableTask> {

  /**
   * 任务执行结果缓存
   * <p> 任务执行成功后将结果放入缓存
   */
  public static final Map<String, Object> resultCache = new ArrayMap<>();

  private static class InstanceHolder {
    /**
     * Created on the first getInstance call, through the holder-class idiom.
     */
    private static TaskManager instance = new TaskManager();
  }

  public TaskManager() {
    // Type 0 makes this a root, so tasks added directly to it keep auto-release.
    super("AsyncTaskManager", 0);
  }

  public static TaskManager getInstance() {
    return InstanceHolder.instance;
  }

  @Override
  protected void readFromJson(JSONObject reader) {}

  @Override
  protected void writeToJson(JSONObject writer) throws JSONException {}

  @Override
  public void removeSubTask(EditableTask task) {
    // The stored records are deleted before the in-memory removal. toRecords covers the task and
    // its sub-tasks at every level.
    TreeTaskCache.deleteTasks(task.toRecords());
    super.removeSubTask(task);
  }

  public void retryTask(EditableTask task) {
    if (task == null) {
      return;
    }

    // Resets the task and its failed or stopped sub-tasks to PREPARE. If the manager is running,
    // the task is not started here; it is picked up when the current pass ends as STOPPED and
    // changeStatus finds a PREPARE task.
    task.retryFromFailure();

    if (!isInStatus(TaskStatus.RUNNING)) {
      int retryCount = task.getRetryCount();
      // The analytics event is sent only for tasks that have failed at least once.
      if (retryCount > 0) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("任务名称", String.valueOf(task.getTitle()));
        eventMap.put("重试次数", String.valueOf(retryCount));
        com.umeng.analytics.MobclickAgent.onEvent(AppEnvInitializer.getInstance().getContext(), "上传任务重试操作", eventMap);
      }

      execute();
    }
  }

  public void startTask(EditableTask task) {
    NetworkInfo2 netInfo = NetworkManager.getInstance().getNetworkState();
    // Off Wi-Fi, the task is stopped first, so it is saved with STOPPED status and waits for a
    // later run or retry.
    if (netInfo.isConnected() && netInfo.isWifi()) {
      addTask(task, true);
    } else {
      // 非wifi下，新任务只添加，不执行
      task.stop();
      addTask(task, false);
    }

    // 跳转查看列表
    Intent intent = new Intent();
    intent.putExtra("x_net_start", true);
    intent.putExtra("task_id", task.getId());
    ActivityStack.getInstance().launchActivity(intent, AsyncTaskDetailActivity.class);
  }

  public void loadTasks(TaskFactory factory) {
    Logger.callerInfo();
    // Loads only into an empty manager, so repeated calls do not duplicate tasks.
    if (getSubTaskCount() > 0) {
      Logger.debug("has sub task in running, not need to load.");
      return;
    }

    // 拉取所有树状结构任务记录
    List<TreeTask> records = TreeTaskCache.listTasksForAccount();
    if (records == null || records.isEmpty()) {
      Logger.debug("saved tasks not found.");
      return;
    }

    // 创建顶层任务
    Map<String, EditableTask> listMap = new ArrayMap<>();
    for (Iterator<TreeTask> iterator = records.iterator(); iterator.hasNext(); ) {
      TreeTask record = iterator.next();

      // 未成功的任务都当作停止状态处理
      if (record.getStatus() != TaskStatus.SUCCESS.getValue()) {
        // Only SUCCESS is kept as stored; every other task comes back STOPPED so that retry can
        // resume it.
        record.setStatus(TaskStatus.STOPPED.getValue());
      }

      if (StringUtils.isEmpty(record.getParentId())) {
        // 顶层任务移出，并创建实例
        iterator.remove();
        EditableTask task = factory.createTask(record);
        if (task != null) {
          listMap.put(task.getId(), task);
        }
      }
    }

    if (listMap.isEmpty()) {
      Logger.debug("async tasks not found.");
      return;
    }

    // 创建子任务
    Map<String, AsyncSubTask> subMap = new ArrayMap<>();
    for (Iterator<TreeTask> iterator = records.iterator(); iterator.hasNext(); ) {
      TreeTask record = iterator.next();

      // Every remaining row becomes a sub-task and goes into subMap, so the last pass can find
      // parents at any depth.
      AsyncSubTask subTask = factory.createSubTask(record);
      if (subTask == null || StringUtils.isEmpty(subTask.getId())) {
        continue;
      }

      // 子任务加入缓存
      subMap.put(subTask.getId(), subTask);

      // 父任务为顶层任务的子任务加入顶层任务中
      String parentId = String.valueOf(record.getParentId());
      // Direct children of a top-level task are attached through EditableTask.addSubTask and
      // dropped from the list, so only deeper rows remain.
      if (listMap.containsKey(parentId)) {
        iterator.remove();
        listMap.get(parentId).addSubTask(subTask);
      }
    }

    // 完善子任务结构
    for (TreeTask record : records) {
      // Links each deeper row to its parent sub-task; a row whose parent is not in subMap is not
      // attached anywhere.
      AsyncSubTask subTask = subMap.get(record.getParentId());
      if (subTask != null) {
        subTask.addSubTask(subMap.get(record.getId()));
      }
    }

    // 顶层任务加入管理器
    for (EditableTask task : listMap.values()) {
      // super.addSubTask bypasses the override here, which would save the rows again and start
      // execution.
      super.addSubTask(task);
    }
  }

  public void addTask(EditableTask editableTask, boolean needToExecute) {
    // The base class ignores null. The whole tree is saved before any execution starts.
    super.addSubTask(editableTask);
    if (editableTask != null) {
      List<TreeTask> records = editableTask.toRecords();
      TreeTaskCache.saveTasks(records);

      if (needToExecute) {
        // If the manager is already running, this call does nothing, and the new task runs once
        // the index reaches it at the end of the list.
        execute();
      }
    }
  }

  @Override
  public void addSubTask(EditableTask subTask) {
    addTask(subTask, true);
  }

  /**
   * 清空内存中的任务（退出登录时）：移除时停止执行中的任务，库中记录保留，下次登录由 loadTasks 恢复
   */
  public void clearTasks() {
    for (EditableTask task : getSubTasks()) {
      // The listener is cleared first, so no UI callbacks arrive for removed tasks. The base
      // removal stops a running current task but keeps its stored rows.
      task.setListener(null);
      super.removeSubTask(task);
    }
    // With no tasks left, the STOPPED status does not trigger a restart in changeStatus.
    stop();
  }

  public EditableTask findTaskById(String id) {
    if (StringUtils.isEmpty(id)) {
      return null;
    }

    // Searches only the top-level tasks.
    for (EditableTask task : getSubTasks()) {
      if (StringUtils.isEqual(task.getId(), id)) {
        return task;
      }
    }

    return null;
  }

  @Override
  protected void onSubTaskFinished(EditableTask subTask, Object result) {
    // 1 上传失败统计
    if (subTask.isInStatus(TaskStatus.FAILED)) {
      Map<String, String> eventMap = new HashMap<>();
      eventMap.put("任务名称", String.valueOf(subTask.getTitle()));
      eventMap.put("子任务数", String.valueOf(subTask.getSubTaskCount()));
      // The failure event records where the failure happened: the current sub-task's index and
      // name, or the task itself when no sub-task is current.
      AsyncSubTask singleTask = subTask.getCurrentSubTask();
      if (singleTask == null) {
        eventMap.put("当前执行", "主任务");
      } else {
        eventMap.put("当前执行", "子任务");
        eventMap.put("当前执行子任务索引", String.valueOf(subTask.getCurrentIndex()));
        eventMap.put("当前执行子任务名称", singleTask.getName());
      }

      eventMap.put("失败原因", String.valueOf(result));
      com.umeng.analytics.MobclickAgent.onEvent(AppEnvInitializer.getInstance().getContext(), "上传任务执行失败", eventMap);
    }

    // 2 状态结果处理
    if (subTask.isInStatus(TaskStatus.SUCCESS)) {
      // 任务成功，结果放入缓存中
      if (result != null) {
        resultCache.put(subTask.getId(), result);
      }

      // Removal lowers currentIndex and the base call below raises it again, so the task now in
      // the freed slot runs next. Example: with tasks A and B, A succeeds at index 0; the index
      // becomes -1 with the list holding only B, then goes to 0 and B runs.
      removeSubTask(subTask);
    } else if (!subTask.isInStatus(TaskStatus.RUNNING)) {
      // 子任务状态改变，更新库中状态
      TreeTaskCache.updateTaskState(subTask.getId(), subTask.getStatusValue());
    }

    super.onSubTaskFinished(subTask, result);
  }

  @Override
  protected void changeStatus(TaskStatus status, Object result) {
    if (status == TaskStatus.SUCCESS || status == TaskStatus.FAILED) {
      // The manager itself only ever takes RUNNING, STOPPED or PREPARE, so a finished pass leaves
      // it in a state that execute will restart.
      status = TaskStatus.STOPPED;
    }

    super.changeStatus(status, result);

    // 当任务停止了，且有PREPARE任务，继续执行
    if (isInStatus(TaskStatus.STOPPED) && hasSubTaskWithStatus(TaskStatus.PREPARE)) {
      // Restarts from index 0, which runs tasks that retryTask reset while the previous pass was
      // still going.
      execute();
    }
  }
}

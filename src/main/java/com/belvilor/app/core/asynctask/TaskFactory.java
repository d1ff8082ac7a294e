package com.belvilor.app.core.asynctask;

import com.belvilor.app.db.TreeTask;

/**
 * 任务构造工厂
 *
 */
public interface TaskFactory {

  /**
   * 创建主任务实例
   */
  EditableTask createTask(TreeTask record);

  /**
   * 创建子任务实例
   */
  AsyncSubTask createSubTask(TreeTask record);
}

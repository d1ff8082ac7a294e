/*
 * Persists TreeTask rows through single and batch insert-or-replace, a status-only update, full
 * updates, and deletes by id or in batch. It also lists the tasks of the logged-in account. Writes
 * catch and log every exception instead of passing it to the caller, so a failed write shows up
 * only in the log. A missing DAO session makes writes do nothing and makes the listing return
 * null.
 */
package com.belvilor.app.db.cache;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.db.DaoSession;
import com.belvilor.app.db.DbManager;
import com.belvilor.app.db.TreeTask;
import com.belvilor.app.db.TreeTaskDao;
import com.belvilor.app.util.Logger;

import com.belvilor.app.core.env.AppSession;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import de.greenrobot.dao.query.Query;

import java.util.Collection;
import java.util.List;

/**
 * 树任务缓存类
 */
public class TreeTaskCache
{
    /**
     * 保存任务
     * @param task 树任务
     */
    public static void saveTask(TreeTask task)
    {
        Logger.callerInfo();
        // A task needs a non-empty id, since that is the key insertOrReplace matches on.
        if (task == null || StringUtils.isEmpty(task.getId()))
        {
            Logger.error("param is null.");
            return;
        }

        TreeTaskDao dao = getDao();
        if (dao != null)
        {
            try
            {
                dao.insertOrReplace(task);
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    /**
     * 列出来帐号的所有任务
     * @return 任务列表
     */
    public static List<TreeTask> listTasksForAccount()
    {
        AppSession session = AppEnv.getSession();
        String accountId = (session == null) ? null : session.getId();
        // Returns null, not an empty list, when nobody is logged in or the database is not ready,
        // so callers must check for null.
        if (StringUtils.isEmpty(accountId))
        {
            Logger.error("account not login.");
            return null;
        }

        TreeTaskDao dao = getDao();
        if (dao == null)
        {
            return null;
        }

        Query<TreeTask> query = dao.queryBuilder()
                .where(TreeTaskDao.Properties.AccountId.eq(accountId))
                .build();
        // Only tasks whose accountId equals the session id are returned.
        return query.forCurrentThread().list();
    }

    /**
     * 更新任务状态
     * @param taskId 任务id
     * @param state 任务状态
     */
    public static void updateTaskState(String taskId, int state)
    {
        Logger.callerInfo();
        TreeTaskDao dao = getDao();
        if (dao != null)
        {
            try
            {
                // unique() throws if more than one row has this id; the catch below logs that
                // along with any database error.
                Query<TreeTask> query = dao.queryBuilder()
                        .where(TreeTaskDao.Properties.Id.eq(taskId))
                        .build();

                TreeTask task = query.unique();
                // The row is written only when the status actually changes. For example, state 3
                // on a task already at 3 leaves the database untouched.
                if (task != null && task.getStatus() != state)
                {
                    // 更新状态
                    task.setStatus(state);
                    dao.update(task);
                }
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    /**
     * 保存任务列表
     * @param taskList 树任务
     */
    public static void saveTasks(Collection<TreeTask> taskList)
    {
        Logger.callerInfo();
        // An empty collection skips the database.
        if (CollectionUtils.size(taskList) > 0)
        {
            TreeTaskDao dao = getDao();
            if (dao != null)
            {
                try
                {
                    // The whole batch runs in one transaction, so on failure the error is logged
                    // and none of the batch is kept.
                    dao.insertOrReplaceInTx(taskList);
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * 更新任务
     * @param task 任务
     */
    public static void updateTask(TreeTask task)
    {
        Logger.callerInfo();
        if (task == null || StringUtils.isEmpty(task.getId()))
        {
            // An empty id is ignored without logging.
            return;
        }

        TreeTaskDao dao = getDao();
        if (dao != null)
        {
            try
            {
                // Unlike saveTask, update requires a row with this key to exist and never inserts
                // one.
                dao.update(task);
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    /**
     * 删除任务
     * @param taskId 任务id
     */
    public static void deleteTask(String taskId)
    {
        Logger.callerInfo();
        if (StringUtils.isEmpty(taskId))
        {
            return;
        }

        // A stub holding only the id is enough here, since the delete matches on the entity's key,
        // not its other fields.
        TreeTask task = new TreeTask();
        task.setId(taskId);

        TreeTaskDao dao = getDao();
        if (dao != null)
        {
            try
            {
                // 删除树
                dao.delete(task);
            }
            catch (Exception e)
            {
                Logger.logException(e);
            }
        }
    }

    /**
     * 批量删除任务
     * @param taskList 任务列表
     */
    public static void deleteTasks(Collection<TreeTask> taskList)
    {
        Logger.callerInfo();
        if (CollectionUtils.size(taskList) > 0)
        {
            TreeTaskDao dao = getDao();
            if (dao != null)
            {
                try
                {
                    // One transaction covers the whole batch, and each entity is deleted by its
                    // key.
                    dao.deleteInTx(taskList);
                }
                catch (Exception e)
                {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * 获取TreeTaskDao
     * @return TreeTaskDao
     */
    private static TreeTaskDao getDao()
    {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();
        if (null == daoSession)
        {
            Logger.error("database not init yet.");
            return null;
        }

        return daoSession.getTreeTaskDao();
    }
}

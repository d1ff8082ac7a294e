/*
 * Wraps the PrivateFile table with delete, insert-or-replace, update, lookup by file id, and
 * listing by user and state. Save and update refuse entities missing a file id, user id or file
 * path. While DbManager has no DAO session, the methods do nothing or return null or an empty
 * list.
 */
package com.belvilor.app.db.cache;

import com.belvilor.app.db.DaoSession;
import com.belvilor.app.db.DbManager;
import com.belvilor.app.db.PrivateFile;
import com.belvilor.app.db.PrivateFileDao;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私文件缓存类
 */
public class PrivateFileCache
{
    // 文件id字段名称
    public static final String keyName = PrivateFileDao.Properties.FileId.name;

    /**
     * 删除文件
     * @param pFile 隐私文件
     */
    public static void deletePrivateFile(PrivateFile pFile)
    {
        // Unlike save and update, nothing is checked before the delete, which greenDAO performs by
        // the entity's key.
        PrivateFileDao dao = getDao();
        if (null == dao)
        {
            return;
        }

        dao.delete(pFile);
    }

    /**
     * 保存文件
     * @param pFile 隐私文件
     */
    public static void savePrivateFile(PrivateFile pFile)
    {
        // pFile must not be null, because its getters run before any check; the file id, user id
        // and file path must all be non-empty.
        if (StringUtils.isEmpty(pFile.getFileId()) || StringUtils.isEmpty(pFile.getUserId())
                || StringUtils.isEmpty(pFile.getFilePath()))
        {
            Logger.error("pFile has empty param.");
            return;
        }

        PrivateFileDao dao = getDao();
        if (null == dao)
        {
            return;
        }

        // Writes a new row, or overwrites the row that has the same key.
        dao.insertOrReplace(pFile);
    }

    /**
     * 更新文件
     * @param pFile 隐私文件
     */
    public static void updatePrivateFile(PrivateFile pFile)
    {
        if (StringUtils.isEmpty(pFile.getFileId()) || StringUtils.isEmpty(pFile.getUserId())
                || StringUtils.isEmpty(pFile.getFilePath()))
        {
            Logger.error("pFile has empty param.");
            return;
        }

        PrivateFileDao dao = getDao();
        if (null == dao)
        {
            return;
        }

        // update only changes an existing row with this entity's key; it never inserts one.
        dao.update(pFile);
    }

    /**
     * 获取隐私文件
     * @param fileId 文件id
     * @return 隐私文件
     */
    public static PrivateFile getPrivateFile(String fileId)
    {
        if (StringUtils.isEmpty(fileId))
        {
            return null;
        }

        PrivateFileDao dao = getDao();
        if (null == dao)
        {
            return null;
        }

        Query<PrivateFile> query = dao.queryBuilder()
                .where(PrivateFileDao.Properties.FileId.eq(fileId))
                .build();
        // Null when no row has this file id.
        PrivateFile pFile = query.forCurrentThread()
                .unique();

        return pFile;
    }

    /**
     * 获取指定状态的文件列表
     * @param userId 用户id
     * @param state 文件状态
     * @param limit 查询最大数量，<=0表示全部查询
     * @return 隐私文件
     */
    public static List<PrivateFile> listPrivateFiles(String userId, int state, int limit)
    {
        if (StringUtils.isEmpty(userId))
        {
            Logger.error("user id is empty.");
            return new ArrayList<>();
        }

        PrivateFileDao dao = getDao();
        if (null == dao)
        {
            return new ArrayList<>();
        }

        QueryBuilder<PrivateFile> builder = dao.queryBuilder();
        // Both conditions must hold. For example, userId "u1" with state 2 returns only u1's rows
        // in state 2.
        builder.where(PrivateFileDao.Properties.UserId.eq(userId), PrivateFileDao.Properties.State.eq(state));

        // A zero or negative limit lists every match.
        if (limit > 0)
        {
            builder.limit(limit);
        }

        Query<PrivateFile> query = builder.build();
        List<PrivateFile> list = query.forCurrentThread().list();

        return (null == list) ? new ArrayList<PrivateFile>() : list;
    }

    /**
     * 获取PrivateFileDao
     * @return PrivateFileDao
     */
    private static PrivateFileDao getDao()
    {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();
        if (null == daoSession)
        {
            Logger.error("database not init yet.");
            return null;
        }

        return daoSession.getPrivateFileDao();
    }
}

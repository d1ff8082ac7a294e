/*
 * Records, in the LocalFile table, which local path holds the file for a content id, along with
 * the save time and an upload result. saveFile writes a row, and getFile reads one back by content
 * id. listFilesByState returns rows whose upload state matches, optionally capped at a maximum
 * count.
 */
package com.belvilor.app.db.cache;

import com.belvilor.app.db.DaoSession;
import com.belvilor.app.db.DbManager;
import com.belvilor.app.db.LocalFile;
import com.belvilor.app.db.LocalFileDao;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件缓存类
 */
public class LocalFileCache
{
    /**
     * 保存本地文件信息
     * @param contentId 文件id
     * @param localPath 文件本地路径
     * @param uploadResult 上传结果
     */
    public static void saveFile(String contentId, String localPath, int uploadResult)
    {
        if (StringUtils.isEmpty(contentId) || StringUtils.isEmpty(localPath))
        {
            Logger.error("content id or localPath is empty.");
            return;
        }

        LocalFileDao dao = getDao();
        if (null == dao)
        {
            return;
        }

        long now = System.currentTimeMillis();
        // The save time always comes from the clock at this call; callers cannot supply it.
        LocalFile local = new LocalFile(contentId, localPath, now, uploadResult);
        dao.insertOrReplace(local);
    }

    /**
     * 获取本地文件记录
     * @param contentId 文件id
     * @return 本地文件记录
     */
    public static LocalFile getFile(String contentId)
    {
        if (StringUtils.isEmpty(contentId))
        {
            return null;
        }

        LocalFileDao dao = getDao();
        if (null == dao)
        {
            return null;
        }

        Query<LocalFile> query = dao.queryBuilder()
                .where(LocalFileDao.Properties.ContentId.eq(contentId))
                .build();
        // Returns null when the id is empty, the database is not ready, or no row matches.
        return query.forCurrentThread().unique();
    }

    /**
     * 获取指定状态的本地文件记录
     * @param uploadState 文件状态
     * @param limit 查询最大数量，<=0表示全部查询
     * @return 本地文件记录
     */
    public static List<LocalFile> listFilesByState(int uploadState, int limit)
    {
        LocalFileDao dao = getDao();
        if (null == dao)
        {
            // Unlike getFile, this method never returns null; a database that is not ready gives
            // an empty list.
            return new ArrayList<>();
        }

        QueryBuilder<LocalFile> builder = dao.queryBuilder();
        builder.where(LocalFileDao.Properties.UploadState.eq(uploadState));
        // Zero or negative means no cap. For example, limit 20 returns at most 20 matching rows,
        // in no order that the query fixes.
        if (limit > 0)
        {
            builder.limit(limit);
        }

        Query<LocalFile> query = builder.build();
        List<LocalFile> list = query.forCurrentThread().list();

        return (null == list) ? new ArrayList<LocalFile>() : list;
    }

    /**
     * 获取LocalFileDao
     * @return LocalFileDao
     */
    private static LocalFileDao getDao()
    {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();
        if (null == daoSession)
        {
            Logger.error("database not init yet.");
            return null;
        }

        return daoSession.getLocalFileDao();
    }
}

/*
 * Reads and writes UserProfile rows keyed by user id, lowercasing the id on both paths so that
 * lookups ignore case. Both methods do nothing, or return null, when the database is not ready.
 */
package com.belvilor.app.db.cache;

import com.belvilor.app.db.DaoSession;
import com.belvilor.app.db.DbManager;
import com.belvilor.app.db.UserProfile;
import com.belvilor.app.db.UserProfileDao;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

import de.greenrobot.dao.query.Query;

/**
 * 个人信息缓存类
 */
public class UserProfileCache
{
    /**
     * 获取人信息
     * @param userId 用户编号
     * @return 个人信息
     */
    public static UserProfile getProfile(String userId)
    {
        Logger.debug("userId: ", userId);
        if (StringUtils.isEmpty(userId))
        {
            return null;
        }

        UserProfileDao dao = getDao();
        if (null == dao)
        {
            return null;
        }

        // getProfile("ALICE") queries "alice", which matches a profile saved as "Alice" because
        // saveProfile stored its id lowercased.
        Query<UserProfile> query = dao.queryBuilder()
                .where(UserProfileDao.Properties.UserId.eq(userId.toLowerCase()))
                .build();
        UserProfile profile = query.forCurrentThread()
                .unique();

        return profile;
    }

    /**
     * 保存个人信息
     * @param profile 个人信息
     */
    public static void saveProfile(UserProfile profile)
    {
        Logger.callerInfo();
        // profile must not be null, because it is dereferenced before any check.
        if (StringUtils.isEmpty(profile.getUserId()))
        {
            Logger.error("profile user id is empty.");
            return;
        }

        UserProfileDao dao = getDao();
        if (null == dao)
        {
            return;
        }

        // This also changes the caller's object. It runs only after the DAO exists, so when the
        // database is not ready the id keeps its original case.
        profile.setUserId(profile.getUserId().toLowerCase());

        dao.insertOrReplace(profile);
    }

    /**
     * 获取UserProfileDao
     * @return UserProfileDao
     */
    private static UserProfileDao getDao()
    {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();
        if (null == daoSession)
        {
            Logger.error("database not init yet.");
            return null;
        }

        return daoSession.getUserProfileDao();
    }
}

/*
 * Holds one instance of each of the six DAOs for a database connection. Each DAO gets its own copy
 * of the master config, with the identity scope chosen for this session. Each entity class is
 * registered with its DAO, so the generic methods of AbstractDaoSession can find it.
 */
package com.belvilor.app.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Fixed for the life of the session; the getters hand out these same instances.
     */
    private final ChatSettingDao chatSettingDao;
    private final JsonCacheDao jsonCacheDao;
    private final LocalFileDao localFileDao;
    private final PrivateFileDao privateFileDao;
    private final TreeTaskDao treeTaskDao;
    private final UserProfileDao userProfileDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Each DAO receives this session so it can reach the other DAOs through it.
        chatSettingDao = new ChatSettingDao(config(daoConfigMap, ChatSettingDao.class, type), this);
        jsonCacheDao = new JsonCacheDao(config(daoConfigMap, JsonCacheDao.class, type), this);
        localFileDao = new LocalFileDao(config(daoConfigMap, LocalFileDao.class, type), this);
        privateFileDao = new PrivateFileDao(config(daoConfigMap, PrivateFileDao.class, type), this);
        treeTaskDao = new TreeTaskDao(config(daoConfigMap, TreeTaskDao.class, type), this);
        userProfileDao = new UserProfileDao(config(daoConfigMap, UserProfileDao.class, type), this);

        // Maps each entity class to its DAO for the generic session methods.
        registerDao(ChatSetting.class, chatSettingDao);
        registerDao(JsonCache.class, jsonCacheDao);
        registerDao(LocalFile.class, localFileDao);
        registerDao(PrivateFile.class, privateFileDao);
        registerDao(TreeTask.class, treeTaskDao);
        registerDao(UserProfile.class, userProfileDao);
    }

    /** 每个会话使用DAO配置的副本，带自己的标识作用域 */
    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // The clone keeps each session's identity scope apart from other sessions; a DAO class
        // that was not registered makes get return null here.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        // Sets up the entity cache of the given scope type for this DAO config.
        config.initIdentityScope(type);
        return config;
    }

    public ChatSettingDao getChatSettingDao() {
        return chatSettingDao;
    }

    public JsonCacheDao getJsonCacheDao() {
        return jsonCacheDao;
    }

    public LocalFileDao getLocalFileDao() {
        return localFileDao;
    }

    public PrivateFileDao getPrivateFileDao() {
        return privateFileDao;
    }

    public TreeTaskDao getTreeTaskDao() {
        return treeTaskDao;
    }

    public UserProfileDao getUserProfileDao() {
        return userProfileDao;
    }
}

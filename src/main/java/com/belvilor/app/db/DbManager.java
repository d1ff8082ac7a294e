/*
 * Keeps one greenDAO session for the app database, opened lazily from the context that
 * AppEnvInitializer reports. Callers go through getInstance().getDaoSession(). The session is
 * rebuilt whenever that context object changes, and null is returned until a context exists.
 */
package com.belvilor.app.db;

import android.content.Context;

import com.belvilor.app.core.env.AppEnvInitializer;

/**
 * 数据库管理：打开应用数据库并持有greenDAO会话
 */
public class DbManager {

    private static final String DB_NAME = "belvilor.db";

    private static final DbManager instance = new DbManager();

    private DaoSession daoSession;
    /** 打开数据库所用的应用上下文 */
    private Context dbContext;

    public static DbManager getInstance() {
        return instance;
    }

    /**
     * 获取数据库会话，首次调用时打开数据库
     * @return 数据库会话，应用环境未初始化时返回null
     */
    public synchronized DaoSession getDaoSession() {
        Context context = AppEnvInitializer.getInstance().getContext();
        if (context == null) {
            return null;
        }

        // 应用上下文换了（应用重新初始化）时重新打开
        if (daoSession == null || context != dbContext) {
            // getWritableDatabase lets the open helper create or upgrade the schema before the
            // session is built on it.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
            daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
            dbContext = context;
        }
        return daoSession;
    }
}

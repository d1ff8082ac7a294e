/*
 * Central schema class for the app database at version 1. Its static methods create or drop all
 * six tables. DevOpenHelper rebuilds the schema whenever the version changes. The constructor
 * registers each DAO class so that newSession can build a DaoSession from the collected configs.
 */
package com.belvilor.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes DevOpenHelper run onUpgrade on existing databases.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Tables are created one DAO at a time, in the order they are registered.
        ChatSettingDao.createTable(db, ifNotExists);
        JsonCacheDao.createTable(db, ifNotExists);
        LocalFileDao.createTable(db, ifNotExists);
        PrivateFileDao.createTable(db, ifNotExists);
        TreeTaskDao.createTable(db, ifNotExists);
        UserProfileDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ChatSettingDao.dropTable(db, ifExists);
        JsonCacheDao.dropTable(db, ifExists);
        LocalFileDao.dropTable(db, ifExists);
        PrivateFileDao.dropTable(db, ifExists);
        TreeTaskDao.dropTable(db, ifExists);
        UserProfileDao.dropTable(db, ifExists);
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends SQLiteOpenHelper {
        /**
         * Opens the database at SCHEMA_VERSION, so SQLiteOpenHelper calls onCreate or onUpgrade
         * when needed.
         */
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every table and all its rows are dropped before the schema is recreated; no data is
            // migrated.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registered class adds a config to daoConfigMap, and DaoSession reads every one of them.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChatSettingDao.class);
        registerDaoClass(JsonCacheDao.class);
        registerDaoClass(LocalFileDao.class);
        registerDaoClass(PrivateFileDao.class);
        registerDaoClass(TreeTaskDao.class);
        registerDaoClass(UserProfileDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session caches entities in a session identity scope.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example a session with no entity cache.
        return new DaoSession(db, type, daoConfigMap);
    }
}

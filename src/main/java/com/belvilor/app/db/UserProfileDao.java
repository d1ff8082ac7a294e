/*
 * Maps UserProfile to the USER_PROFILE table for greenDAO. The key is the SQLite row id (_id). It
 * is assigned on insert when the entity's id is null and then written back by
 * updateKeyAfterInsert, while USER_ID carries its own UNIQUE constraint. Writes bind slots 1 to 6
 * and reads use offsets 0 to 5, both in the Properties ordinal order that createTable's columns
 * follow. AVATAR_URL, NAME and DISPLAY_NAME may be NULL and go through bindText and isNull checks.
 */
package com.belvilor.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER_PROFILE".
 */
public class UserProfileDao extends AbstractDao<UserProfile, Long> {

    public static final String TABLENAME = "USER_PROFILE";

    /**
     * Properties of entity UserProfile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property AvatarUrl = new Property(2, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property DisplayName = new Property(4, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property Timestamp = new Property(5, long.class, "timestamp", false, "TIMESTAMP");
    }

    public UserProfileDao(DaoConfig config) {
        super(config);
    }

    public UserProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USER_ID唯一：同一用户再次保存时替换旧记录
        db.execSQL("CREATE TABLE " + constraint + "\"USER_PROFILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"USER_ID\" TEXT NOT NULL UNIQUE ," + // 1: userId
                "\"AVATAR_URL\" TEXT," + // 2: avatarUrl
                "\"NAME\" TEXT," + // 3: name
                "\"DISPLAY_NAME\" TEXT," + // 4: displayName
                "\"TIMESTAMP\" INTEGER NOT NULL );"); // 5: timestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_PROFILE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserProfile entity) {
        // Clearing is what lets a null id or a null optional string reach the database as NULL,
        // since those slots are then left unbound.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Bound only when present; with _id NULL, SQLite's INTEGER PRIMARY KEY picks the next
            // row id.
            stmt.bindLong(1, id);
        }
        // userId is required, because bindString rejects null.
        stmt.bindString(2, entity.getUserId());
        bindText(stmt, 3, entity.getAvatarUrl());
        bindText(stmt, 4, entity.getName());
        bindText(stmt, 5, entity.getDisplayName());
        stmt.bindLong(6, entity.getTimestamp());
    }

    /**
     * Binds only non-null text, so a null leaves the cleared slot as NULL.
     */
    private static void bindText(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Null when _id is NULL in the cursor, otherwise the row id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserProfile readEntity(Cursor cursor, int offset) {
        // Optional columns are read through isNull; USER_ID and TIMESTAMP are NOT NULL and read
        // directly.
        return new UserProfile( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // avatarUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // displayName
                cursor.getLong(offset + 5) // timestamp
        );
    }

    @Override
    public void readEntity(Cursor cursor, UserProfile entity, int offset) {
        // Same column order as the constructor form, applied to an existing object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setAvatarUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDisplayName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTimestamp(cursor.getLong(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(UserProfile entity, long rowId) {
        // Example: inserting a profile with a null id that SQLite stores as row 12 sets getId() to
        // 12 and returns 12.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserProfile entity) {
        // Gives null for a null entity, and also for an entity not yet inserted.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

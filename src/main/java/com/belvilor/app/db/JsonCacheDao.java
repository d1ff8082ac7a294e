/*
 * Maps JsonCache objects to and from the JSON_CACHE table for greenDAO. Properties fixes each
 * field's ordinal and column name. bindValues writes statement slots 1 to 4 in that ordinal order,
 * and both readEntity forms read cursor columns offset+0 to offset+3 in the same order, so these
 * must change together with createTable. The key is a Long row id that SQLite assigns on insert
 * and updateKeyAfterInsert copies back onto the entity.
 */
package com.belvilor.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "JSON_CACHE".
 */
public class JsonCacheDao extends AbstractDao<JsonCache, Long> {

    public static final String TABLENAME = "JSON_CACHE";

    /**
     * Properties of entity JsonCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CacheId = new Property(1, String.class, "cacheId", false, "CACHE_ID");
        public final static Property Json = new Property(2, String.class, "json", false, "JSON");
        public final static Property UpdateTime = new Property(3, long.class, "updateTime", false, "UPDATE_TIME");
    }

    public JsonCacheDao(DaoConfig config) {
        super(config);
    }

    public JsonCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CACHE_ID唯一：同一缓存id再次保存时替换旧记录
        db.execSQL("CREATE TABLE " + constraint + "\"JSON_CACHE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CACHE_ID\" TEXT NOT NULL UNIQUE ," + // 1: cacheId
                "\"JSON\" TEXT," + // 2: json
                "\"UPDATE_TIME\" INTEGER NOT NULL );"); // 3: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"JSON_CACHE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, JsonCache entity) {
        // Statements are reused between entities; clearing first makes each slot skipped below go
        // in as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id leaves _id NULL, so SQLite's INTEGER PRIMARY KEY assigns the next row id.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // cacheId must be set before saving: bindString rejects null, and the column is NOT NULL.
        stmt.bindString(2, entity.getCacheId());
        String json = entity.getJson();
        if (json != null) {
            stmt.bindString(3, json);
        }
        stmt.bindLong(4, entity.getUpdateTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public JsonCache readEntity(Cursor cursor, int offset) {
        // Columns that allow NULL are checked with isNull so SQL NULL becomes Java null; NOT NULL
        // columns are read directly.
        return new JsonCache( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // cacheId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // json
                cursor.getLong(offset + 3) // updateTime
        );
    }

    @Override
    public void readEntity(Cursor cursor, JsonCache entity, int offset) {
        // Overwrites each field of an existing object in place, in the same column order as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCacheId(cursor.getString(offset + 1));
        entity.setJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdateTime(cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(JsonCache entity, long rowId) {
        // Example: an insert that SQLite stores as row 7 leaves entity.getId() == 7, so later
        // updates and deletes can find that row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(JsonCache entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

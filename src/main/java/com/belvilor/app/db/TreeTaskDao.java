/*
 * greenDAO mapping for TreeTask rows in TREE_TASK, keyed by the caller-set string id. Three of the
 * six columns may be NULL. Writes go through bindText, which skips null values, and reads check
 * isNull before getString. readEntity(cursor, offset) creates an empty TreeTask and delegates to
 * the in-place readEntity, so column reading is defined in one place.
 */
package com.belvilor.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "TREE_TASK".
 */
public class TreeTaskDao extends AbstractDao<TreeTask, String> {

    public static final String TABLENAME = "TREE_TASK";

    /**
     * Properties of entity TreeTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property ParentId = new Property(1, String.class, "parentId", false, "PARENT_ID");
        public final static Property AccountId = new Property(2, String.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
    }

    public TreeTaskDao(DaoConfig config) {
        super(config);
    }

    public TreeTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only ID, TYPE and STATUS are NOT NULL. PARENT_ID, ACCOUNT_ID and CONTENT accept NULL,
        // matching the null-tolerant binding and reading below.
        db.execSQL("CREATE TABLE " + constraint + "\"TREE_TASK\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"PARENT_ID\" TEXT," + // 1: parentId
                "\"ACCOUNT_ID\" TEXT," + // 2: accountId
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"CONTENT\" TEXT);"); // 5: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TREE_TASK\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TreeTask entity) {
        // Must run before the bindings: bindText leaves a slot untouched for null, and only this
        // clear makes that slot NULL instead of the previous task's value.
        stmt.clearBindings();
        // id is bound directly and must be non-null, since it is the primary key.
        stmt.bindString(1, entity.getId());
        bindText(stmt, 2, entity.getParentId());
        bindText(stmt, 3, entity.getAccountId());
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getStatus());
        bindText(stmt, 6, entity.getContent());
    }

    /**
     * Example: bindText(stmt, 2, null) binds nothing, so after clearBindings PARENT_ID is written
     * as NULL; bindText(stmt, 2, "a1") binds the string.
     */
    private static void bindText(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    public TreeTask readEntity(Cursor cursor, int offset) {
        // Delegating keeps the column order defined only in the method below.
        TreeTask entity = new TreeTask();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TreeTask entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        // isNull guards keep SQL NULL as Java null for the three optional columns.
        entity.setParentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected String updateKeyAfterInsert(TreeTask entity, long rowId) {
        // The string key comes from the entity itself; the SQLite rowId is discarded.
        return entity.getId();
    }

    @Override
    public String getKey(TreeTask entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

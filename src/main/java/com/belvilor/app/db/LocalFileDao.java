/*
 * greenDAO mapping between LocalFile and the LOCAL_FILE table. contentId is a caller-supplied TEXT
 * primary key, so nothing is assigned on insert. bindValues fills slots 1 to 4 and the readEntity
 * methods read offset+0 to offset+3, both in the Properties ordinal order that createTable's
 * column order matches.
 */
package com.belvilor.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "LOCAL_FILE".
 */
public class LocalFileDao extends AbstractDao<LocalFile, String> {

    public static final String TABLENAME = "LOCAL_FILE";

    /**
     * Properties of entity LocalFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property ContentId = new Property(0, String.class, "contentId", true, "CONTENT_ID");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property Time = new Property(2, long.class, "time", false, "TIME");
        public final static Property UploadState = new Property(3, int.class, "uploadState", false, "UPLOAD_STATE");
    }

    public LocalFileDao(DaoConfig config) {
        super(config);
    }

    public LocalFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column is NOT NULL, which is why the read methods below never call isNull.
        db.execSQL("CREATE TABLE " + constraint + "\"LOCAL_FILE\" (" + //
                "\"CONTENT_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: contentId
                "\"PATH\" TEXT NOT NULL ," + // 1: path
                "\"TIME\" INTEGER NOT NULL ," + // 2: time
                "\"UPLOAD_STATE\" INTEGER NOT NULL );"); // 3: uploadState
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOCAL_FILE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LocalFile entity) {
        // Statements are reused across entities; clearing drops old bindings before the four slots
        // are filled.
        stmt.clearBindings();
        // All four values are bound unconditionally. contentId and path must be non-null, because
        // bindString rejects null.
        stmt.bindString(1, entity.getContentId());
        stmt.bindString(2, entity.getPath());
        stmt.bindLong(3, entity.getTime());
        stmt.bindLong(4, entity.getUploadState());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Key is the contentId string at column offset+0; the schema does not allow it to be NULL.
        return cursor.getString(offset + 0);
    }

    @Override
    public LocalFile readEntity(Cursor cursor, int offset) {
        return new LocalFile( //
                cursor.getString(offset + 0), // contentId
                cursor.getString(offset + 1), // path
                cursor.getLong(offset + 2), // time
                cursor.getInt(offset + 3) // uploadState
        );
    }

    @Override
    public void readEntity(Cursor cursor, LocalFile entity, int offset) {
        // Refreshes an existing object in place, using the same column order as the constructor
        // form.
        entity.setContentId(cursor.getString(offset + 0));
        entity.setPath(cursor.getString(offset + 1));
        entity.setTime(cursor.getLong(offset + 2));
        entity.setUploadState(cursor.getInt(offset + 3));
    }

    @Override
    protected String updateKeyAfterInsert(LocalFile entity, long rowId) {
        // The SQLite row id is ignored. The key is the entity's own contentId, which is already
        // set before insert.
        return entity.getContentId();
    }

    @Override
    public String getKey(LocalFile entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getContentId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Maps PrivateFile objects onto PRIVATE_FILE for greenDAO, using fileId as a caller-supplied TEXT
 * key. The column order in createTable, the field ordinals in Properties, the slot numbers in
 * bindValues and the cursor offsets in readEntity all follow fileId, userId, filePath, state. They
 * must be kept in step when a column is added.
 */
package com.belvilor.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "PRIVATE_FILE".
 */
public class PrivateFileDao extends AbstractDao<PrivateFile, String> {

    public static final String TABLENAME = "PRIVATE_FILE";

    /**
     * Properties of entity PrivateFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property FileId = new Property(0, String.class, "fileId", true, "FILE_ID");
        public final static Property UserId = new Property(1, String.class, "userId", false, "USER_ID");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property State = new Property(3, int.class, "state", false, "STATE");
    }

    public PrivateFileDao(DaoConfig config) {
        super(config);
    }

    public PrivateFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Three TEXT columns and one INTEGER, all NOT NULL, so a PrivateFile with a null string
        // field cannot be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"PRIVATE_FILE\" (" + //
                "\"FILE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: fileId
                "\"USER_ID\" TEXT NOT NULL ," + // 1: userId
                "\"FILE_PATH\" TEXT NOT NULL ," + // 2: filePath
                "\"STATE\" INTEGER NOT NULL );"); // 3: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRIVATE_FILE\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PrivateFile entity) {
        // Clearing keeps a previous entity's bindings out of the reused statement.
        stmt.clearBindings();
        // bindString throws IllegalArgumentException for null, so fileId, userId and filePath must
        // all be set before insert or update.
        stmt.bindString(1, entity.getFileId());
        stmt.bindString(2, entity.getUserId());
        stmt.bindString(3, entity.getFilePath());
        stmt.bindLong(4, entity.getState());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    public PrivateFile readEntity(Cursor cursor, int offset) {
        // Reads without isNull checks, because the schema forbids NULL in every column.
        return new PrivateFile( //
                cursor.getString(offset + 0), // fileId
                cursor.getString(offset + 1), // userId
                cursor.getString(offset + 2), // filePath
                cursor.getInt(offset + 3) // state
        );
    }

    @Override
    public void readEntity(Cursor cursor, PrivateFile entity, int offset) {
        // In-place variant that fills an existing object in the same column order.
        entity.setFileId(cursor.getString(offset + 0));
        entity.setUserId(cursor.getString(offset + 1));
        entity.setFilePath(cursor.getString(offset + 2));
        entity.setState(cursor.getInt(offset + 3));
    }

    @Override
    protected String updateKeyAfterInsert(PrivateFile entity, long rowId) {
        // Returns the existing fileId. The rowId that SQLite reports is not used, and nothing is
        // written back to the entity.
        return entity.getFileId();
    }

    @Override
    public String getKey(PrivateFile entity) {
        // A null entity yields a null key.
        return entity != null ? entity.getFileId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * greenDAO mapping between ChatSetting and the CHAT_SETTING table. createTable defines five
 * columns and a unique index on the account and chat partner. bindValues writes the fields in
 * column order, and readEntity reads them back from the same column positions. The row id becomes
 * the entity key after insert.
 */
package com.belvilor.app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHAT_SETTING".
 */
public class ChatSettingDao extends AbstractDao<ChatSetting, Long> {

    public static final String TABLENAME = "CHAT_SETTING";

    /**
     * Properties of entity ChatSetting.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal of each property matches the cursor offset in readEntity; the statement
         * index in bindValues is that ordinal plus 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, String.class, "accountId", false, "ACCOUNT_ID");
        public final static Property ChatWith = new Property(2, String.class, "chatWith", false, "CHAT_WITH");
        public final static Property Pinned = new Property(3, boolean.class, "pinned", false, "PINNED");
        public final static Property Muted = new Property(4, boolean.class, "muted", false, "MUTED");
    }

    public ChatSettingDao(DaoConfig config) {
        super(config);
    }

    public ChatSettingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix guards both the table and the index.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CHAT_SETTING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ACCOUNT_ID\" TEXT NOT NULL ," + // 1: accountId
                "\"CHAT_WITH\" TEXT NOT NULL ," + // 2: chatWith
                "\"PINNED\" INTEGER NOT NULL ," + // 3: pinned
                "\"MUTED\" INTEGER NOT NULL );"); // 4: muted
        // 一个帐号对一个会话对象只有一条设置
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_CHAT_SETTING_ACCOUNT_ID_CHAT_WITH ON CHAT_SETTING" +
                " (\"ACCOUNT_ID\",\"CHAT_WITH\");");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHAT_SETTING\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatSetting entity) {
        // Clearing first means a null id leaves parameter 1 unbound, which binds NULL, so SQLite
        // assigns a new row id.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The Android bindString rejects null, so a missing accountId or chatWith fails here.
        stmt.bindString(2, entity.getAccountId());
        stmt.bindString(3, entity.getChatWith());
        // Booleans are stored as 1 or 0 in INTEGER columns.
        stmt.bindLong(4, entity.isPinned() ? 1L : 0L);
        stmt.bindLong(5, entity.isMuted() ? 1L : 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL id is read as a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatSetting readEntity(Cursor cursor, int offset) {
        ChatSetting entity = new ChatSetting();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ChatSetting entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.getString(offset + 1));
        entity.setChatWith(cursor.getString(offset + 2));
        // Any non-zero value reads as true.
        entity.setPinned(cursor.getShort(offset + 3) != 0);
        entity.setMuted(cursor.getShort(offset + 4) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(ChatSetting entity, long rowId) {
        // Copies the new row id into the entity so it can be updated later.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatSetting entity) {
        // A null entity gives a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

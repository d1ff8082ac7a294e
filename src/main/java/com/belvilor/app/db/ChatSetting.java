/*
 * Entity for one row of CHAT_SETTING, holding the pinned and muted flags of one account for one
 * chat partner; ChatSettingDao maps it to and from the table.
 */
package com.belvilor.app.db;

/**
 * 会话设置（置顶、免打扰），按帐号和会话对象各存一条
 */
public class ChatSetting {

    /**
     * Null until the row is inserted; ChatSettingDao.updateKeyAfterInsert then stores the row id
     * here.
     */
    private Long id;
    /**
     * Must be non-null before saving: the column is NOT NULL and bindValues binds it with
     * bindString.
     */
    private String accountId;
    /**
     * Also non-null and part of the unique pair (accountId, chatWith).
     */
    private String chatWith;
    private boolean pinned;
    private boolean muted;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getChatWith() {
        return chatWith;
    }

    public void setChatWith(String chatWith) {
        this.chatWith = chatWith;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}

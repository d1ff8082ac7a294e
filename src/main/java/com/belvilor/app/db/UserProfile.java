/*
 * Entity for one USER_PROFILE row: a Long row id assigned by SQLite, the unique userId, an
 * optional avatar URL, name and display name, and a long timestamp. There is both a no-arg
 * constructor with setters and a full constructor; UserProfileDao uses the full one when reading
 * rows.
 */
package com.belvilor.app.db;

/**
 * 缓存的聊天对象个人信息，按用户id（小写）各存一条
 */
public class UserProfile {

    /**
     * Null before insert; UserProfileDao sets it to the new row id afterwards.
     */
    private Long id;
    /**
     * Must not be null when stored, because the column is NOT NULL and UNIQUE.
     */
    private String userId;
    private String avatarUrl;
    private String name;
    private String displayName;
    private long timestamp;

    public UserProfile() {
    }

    public UserProfile(Long id, String userId, String avatarUrl, String name, String displayName, long timestamp) {
        this.id = id;
        this.userId = userId;
        this.avatarUrl = avatarUrl;
        this.name = name;
        this.displayName = displayName;
        this.timestamp = timestamp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

/*
 * Plain entity that JsonCacheDao maps to one JSON_CACHE row: a nullable row id, the cache key, the
 * JSON text and a long update time.
 */
package com.belvilor.app.db;

/**
 * 缓存的json文本，按缓存id各存一条
 */
public class JsonCache {

    /**
     * Null until the row is inserted; JsonCacheDao then writes the SQLite row id back here.
     */
    private Long id;
    private String cacheId;
    /**
     * May be null, in which case it is stored as SQL NULL.
     */
    private String json;
    private long updateTime;

    public JsonCache(Long id, String cacheId, String json, long updateTime) {
        this.id = id;
        this.cacheId = cacheId;
        this.json = json;
        this.updateTime = updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCacheId() {
        return cacheId;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}

/*
 * Stores a list of JSON-serialisable items as one JSON array string under a cache id and reads it
 * back as a typed list. It also keeps a last update time, copied from the first cache entry loaded
 * unless a caller has already set it.
 */
package com.belvilor.app.cache;

import com.belvilor.app.db.cache.JsonCache;
import com.belvilor.app.util.Logger;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.StringUtils;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

/**
 * <code>List</code>类型数据缓存
 */
public class ListCache {

    /** 短时间 */
    public static final int SHORT_EXPIRY_MS = 15000;
    /** 长时间 */
    public static final int LONG_EXPIRY_MS = 3600000;

    /** 最后更新时间 */
    private long lastUpdateTime = 0;

    /**
     * 从缓存加载列表
     *
     * @param cacheId   缓存ID
     * @param itemClass 列表元素数据类型
     * @param <T>       列表元素类型
     * @return 列表
     */
    public <T extends JsonArrayUtils> List<T> load(String cacheId, Class<T> itemClass) {
        Logger.callerInfo();

        if (StringUtils.isEmpty(cacheId)) {
            Logger.info("cacheId is empty, so do not load cache");
            return null;
        }

        com.belvilor.app.db.JsonCache cache = JsonCache.getJson(cacheId);
        if (cache == null) {
            return null;
        }

        try {
            // Zero means unset, so only the first successful lookup copies the stored time; later
            // loads, or a value given to setLastUpdateTime, keep the field as it is.
            if (lastUpdateTime == 0) {
                lastUpdateTime = cache.getUpdateTime();
            }

            // Any parse failure is logged and returns null, the same result as a missing entry, so
            // callers cannot tell the two apart.
            return JsonArrayUtils.parseList(itemClass, new JSONArray(cache.getJson()));
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * 缓存列表
     *
     * @param cacheId 缓存ID
     * @param items   元素列表
     */
    public void save(String cacheId, Collection<? extends JsonArrayUtils> items) {
        Logger.callerInfo();

        if (StringUtils.isEmpty(cacheId)) {
            Logger.info("cacheId is empty, so do not cache in Local");
            return;
        }

        // Items are serialised in iteration order into a single array string.
        JSONArray array = JsonArrayUtils.toJsonArray(items);
        JsonCache.saveJson(cacheId, array.toString());
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}

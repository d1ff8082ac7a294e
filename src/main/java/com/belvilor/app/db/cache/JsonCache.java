/*
 * Stores server response JSON strings in the JsonCache table, looked up by cache id and saved with
 * a timestamp. saveJson stamps the current time and delegates to saveJsonWithTime. deleteJson and
 * getJsonObject both read through getJson, and getJsonObject parses the stored text into a new
 * instance of the requested type.
 */
package com.belvilor.app.db.cache;

import com.belvilor.app.db.DaoSession;
import com.belvilor.app.db.DbManager;
import com.belvilor.app.db.JsonCacheDao;
import com.belvilor.app.util.Logger;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import de.greenrobot.dao.query.Query;

/**
 * json缓存类，对服务器的响应json进行缓存
 */
public class JsonCache
{
    /**
     * 缓存json
     * @param cacheId 缓存id
     * @param cacheJson 缓存json
     */
    public static void saveJson(String cacheId, String cacheJson)
    {
        long now = System.currentTimeMillis();
        saveJsonWithTime(cacheId, cacheJson, now);
    }

    /**
     * 获取缓存的json
     * @param cacheId 缓存id
     * @return 缓存对象
     */
    public static com.belvilor.app.db.JsonCache getJson(String cacheId)
    {
        if (StringUtils.isEmpty(cacheId))
        {
            return null;
        }

        JsonCacheDao dao = getDao();
        if (null == dao)
        {
            return null;
        }

        // The entity has the same simple name as this class, so it is written fully qualified
        // throughout.
        Query<com.belvilor.app.db.JsonCache> query = dao.queryBuilder()
                .where(JsonCacheDao.Properties.CacheId.eq(cacheId))
                .build();
        // unique() returns null when no row has this cache id.
        com.belvilor.app.db.JsonCache cache = query.forCurrentThread()
                .unique();

        return cache;
    }

    /**
     * 缓存json
     * @param cacheId 缓存id
     * @param cacheJson 缓存json
     * @param cacheTime 缓存时间
     */
    public static void saveJsonWithTime(String cacheId, String cacheJson, long cacheTime)
    {
        if (StringUtils.isEmpty(cacheId))
        {
            Logger.error("cache id is empty.");
            return;
        }

        JsonCacheDao dao = getDao();
        if (null == dao)
        {
            return;
        }

        // A zero or negative time is replaced with the current time, so saveJsonWithTime(id, json,
        // 0) behaves like saveJson(id, json).
        if (cacheTime <= 0)
        {
            cacheTime = System.currentTimeMillis();
        }

        // A new entity is built on each call, with null as its first constructor argument.
        com.belvilor.app.db.JsonCache jcache = new com.belvilor.app.db.JsonCache(null, cacheId, cacheJson, cacheTime);
        dao.insertOrReplace(jcache);
    }

    /**
     * 删除缓存的json
     * @param cacheId 缓存id
     */
    public static void deleteJson(String cacheId)
    {
        if (StringUtils.isEmpty(cacheId))
        {
            Logger.error("cache id is empty.");
            return;
        }

        JsonCacheDao dao = getDao();
        if (null == dao)
        {
            return;
        }

        // The delete removes the entity that was read back, so nothing happens when no row has
        // this id.
        com.belvilor.app.db.JsonCache jcache = getJson(cacheId);
        if (jcache == null)
        {
            return;
        }

        dao.delete(jcache);
    }

    /**
     * 获取缓存的json object对象
     * @param cacheId 缓存id
     * @return 缓存对象
     */
    public static <T extends JsonArrayUtils> T getJsonObject(Class<T> cls, String cacheId)
    {
        // The instance is created before the lookup, so a missing entry yields a new, unparsed
        // object rather than null. Null comes back only when newInstance produces none.
        T object = CollectionUtils.newInstance(cls);

        com.belvilor.app.db.JsonCache jcache = getJson(cacheId);
        if (jcache != null && object != null)
        {
            object.parseJson(jcache.getJson());
        }

        return object;
    }

    /**
     * 获取JsonCacheDao
     *
     * @return JsonCacheDao
     */
    private static JsonCacheDao getDao()
    {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();
        if (null == daoSession)
        {
            Logger.error("database not init yet.");
            return null;
        }

        return daoSession.getJsonCacheDao();
    }
}

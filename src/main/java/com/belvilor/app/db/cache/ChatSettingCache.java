/*
 * Keeps the chat settings of the logged-in account in a process-wide map that sits in front of the
 * ChatSetting table. loadAllAsync refills the map from the database on a TaskExecutor thread.
 * getSetting answers from the map first, then from the database, and otherwise builds an unsaved
 * default; whatever it returns is cached. saveSetting writes only to the database, so the map and
 * the table agree only when callers change and save the instance that getSetting returned.
 */
package com.belvilor.app.db.cache;

import android.support.v4.util.ArrayMap;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.db.ChatSetting;
import com.belvilor.app.db.ChatSettingDao;
import com.belvilor.app.db.DaoSession;
import com.belvilor.app.db.DbManager;
import com.belvilor.app.util.Logger;

import com.belvilor.app.core.env.AppSession;
import lib.common.base.util.StringUtils;

import de.greenrobot.dao.query.Query;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 会话设置缓存类
 */
public class ChatSettingCache
{
    // 会话设置集合
    private static Map<String, ChatSetting> settingMap =
            Collections.synchronizedMap(new ArrayMap<String, ChatSetting>());

    /**
     * 获取ChatSettingDao
     * @return ChatSettingDao
     */
    private static ChatSettingDao getDao()
    {
        DaoSession daoSession = DbManager.getInstance().getDaoSession();
        if (null == daoSession)
        {
            Logger.error("database not init yet.");
            return null;
        }

        return daoSession.getChatSettingDao();
    }

    /**
     * 异步获取帐号所有会话设置信息
     */
    public static void loadAllAsync()
    {
        TaskExecutor.getInstance().execute(new Runnable()
        {
            @Override
            public void run()
            {
                loadAll();
            }
        });
    }

    /**
     * 获取帐号所有会话设置信息
     */
    private static void loadAll()
    {
        // The map is cleared before the login check, so when no account is logged in the cache
        // ends up empty.
        settingMap.clear();

        AppSession session = AppEnv.getSession();
        String accountId = (session == null) ? null : session.getId();
        if (StringUtils.isEmpty(accountId))
        {
            Logger.error("account not login.");
            return;
        }

        ChatSettingDao dao = getDao();
        if (null == dao)
        {
            return;
        }

        Query<ChatSetting> query = dao.queryBuilder()
                .where(ChatSettingDao.Properties.AccountId.eq(accountId))
                .build();
        List<ChatSetting> list = query.list();
        if (list != null)
        {
            for (ChatSetting setting : list)
            {
                // If two rows share a chatWith, the later one in the query result wins.
                settingMap.put(setting.getChatWith(), setting);
            }
        }
    }

    /**
     * 获取会话设置信息
     * @param chatWith 会话对象id
     * @return 会话设置信息
     */
    public static ChatSetting getSetting(String chatWith)
    {
        Logger.debug("chat to: ", chatWith);
        if (StringUtils.isEmpty(chatWith))
        {
            // An empty chatWith gets a blank setting that is neither cached nor tied to any
            // account.
            return new ChatSetting();
        }

        AppSession session = AppEnv.getSession();
        String accountId = (session == null) ? null : session.getId();
        if (StringUtils.isEmpty(accountId))
        {
            Logger.error("account not login.");
            return new ChatSetting();
        }

        // 先尝试从内存中获取
        ChatSetting setting = settingMap.get(chatWith);
        // The map lookup checks only chatWith, not accountId.
        if (setting != null)
        {
            Logger.debug("load from cache.");
            return setting;
        }

        // 从数据库中获取
        ChatSettingDao dao = getDao();
        if (dao != null)
        {
            Query<ChatSetting> query = dao.queryBuilder()
                    .where(ChatSettingDao.Properties.AccountId.eq(accountId),
                            ChatSettingDao.Properties.ChatWith.eq(chatWith))
                    .build();
            // unique() returns null when no row matches, and that case falls through to the
            // default built below.
            setting = query.forCurrentThread()
                    .unique();
        }

        if (null == setting)
        {
            // Example: getSetting("u42") with no stored row returns a setting for "u42" and the
            // current account. It is cached here but reaches the database only when saveSetting is
            // called.
            setting = new ChatSetting();
            setting.setChatWith(chatWith);
            setting.setAccountId(accountId);
        }

        settingMap.put(setting.getChatWith(), setting);

        return setting;
    }

    /**
     * 保存会话设置信息
     * @param setting 会话设置
     */
    public static void saveSetting(ChatSetting setting)
    {
        Logger.callerInfo();
        // Both ids are required because a row belongs to one account and one chat partner; a null
        // or incomplete setting is logged and dropped.
        if (setting == null || StringUtils.isEmpty(setting.getAccountId())
                || StringUtils.isEmpty(setting.getChatWith()))
        {
            Logger.error("param is null.");
            return;
        }

        ChatSettingDao dao = getDao();
        if (dao != null)
        {
            dao.insertOrReplace(setting);
        }
    }
}

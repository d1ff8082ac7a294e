/*
 * Keeps one shared copy of platform, school and account info and persists each through JsonCache
 * under its own key. Setters write the JSON before updating memory, and loadAll reads all three
 * back; the account is held in the AppEnv session, not in a field here. Getters fall back to empty
 * objects when nothing is stored. ensureRegistered passes the platform endpoint and bucket name to
 * the OSS uploader, so platform info must be loaded before it runs.
 */
package com.belvilor.ryb.platform.info;

import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.db.cache.JsonCache;
import com.belvilor.app.oss.OssUploader;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.school.SchoolInfo;

/**
 * 平台基本信息管理器
 *
 */
public class InfoManager
{
    private static final String KEY_ACCOUNT = "info_account";

    private static final String KEY_PLATFORM = "info_platform";

    private static final String KEY_SCHOOL = "info_school";

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialization runs once, so all callers share one manager.
     */
    private static class InstanceHolder
    {
        private static InfoManager INSTANCE = new InfoManager();
    }

    /**
     * 平台信息
     */
    private PlatformInfo platformInfo;

    /**
     * 学校信息
     */
    private SchoolInfo schoolInfo;

    private InfoManager()
    {
    }

    public static InfoManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Null input is ignored, leaving the previous value in memory and in the cache.
     */
    public void setSchoolInfo(SchoolInfo schoolInfo)
    {
        if (schoolInfo != null)
        {
            JsonCache.saveJson(KEY_SCHOOL, schoolInfo.toString());
            this.schoolInfo = schoolInfo;
        }
    }

    public PlatformInfo getPlatformInfo()
    {
        if (platformInfo == null)
        {
            platformInfo = new PlatformInfo();
        }

        return this.platformInfo;
    }

    public SchoolInfo getSchoolInfo() {
        if (schoolInfo == null){
            schoolInfo = new SchoolInfo();
        }
        return this.schoolInfo;
    }

    /**
     * 平台信息
     *
     * @param platformInfo 更新后的平台信息
     */
    public void setPlatformInfo(PlatformInfo platformInfo)
    {
        if (platformInfo != null)
        {
            JsonCache.saveJson(KEY_PLATFORM, platformInfo.toString());
            this.platformInfo = platformInfo;
        }
    }

    /**
     * 更新账号信息到本地
     *
     * @param accountInfo 账号信息
     */
    public void setAccountInfo(UserInfo accountInfo)
    {
        if (accountInfo != null)
        {
            JsonCache.saveJson(KEY_ACCOUNT, accountInfo.toString());
            AppEnv.setSession(accountInfo);
        }
    }

    /**
     * The fallback UserInfo is not put into the session, so each call without one returns a new
     * empty object.
     */
    public UserInfo getAccountInfo()
    {
        UserInfo info = (UserInfo)AppEnv.getSession();
        if (info == null)
        {
            info = new UserInfo();
        }

        return info;
    }

    public void ensureRegistered()
    {

        // 确认初始化OSS服务
        OssUploader uploader = OssUploader.getInstance();
        if (!uploader.isInitialized())
        {
            // Reads the platformInfo field directly rather than through getPlatformInfo, so
            // loadAll or setPlatformInfo must have set it.
            uploader.init(AppEnvInitializer.getInstance().getContext(), platformInfo.getEndPoint(),
                platformInfo.getBucketName());
        }
    }

    /**
     * 加载所有本地存储的信息
     */
    public void loadAll()
    {
        schoolInfo = JsonCache.getJsonObject(SchoolInfo.class, KEY_SCHOOL);
        platformInfo = JsonCache.getJsonObject(PlatformInfo.class, KEY_PLATFORM);
        AppEnv.setSession(JsonCache.getJsonObject(UserInfo.class, KEY_ACCOUNT));
    }
}

/*
 * Holds process-wide state in static fields: the login session and the app mode. It also reads the
 * version name and code from the package manager through the context that AppEnvInitializer
 * stores.
 */
package com.belvilor.app.core.env;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 全局运行环境：登录会话、应用模式、版本信息
 */
public class AppEnv {

    /** 应用模式 */
    public enum AppMode {
        /** 匿名（未绑定） */
        MODE_ANONYMOUS,
        /** 用户（已绑定） */
        MODE_USER
    }

    /**
     * volatile so a session set on one thread is seen by readers on other threads without locking.
     */
    private static volatile AppSession session;

    /**
     * Starts anonymous until setAppMode is called.
     */
    private static volatile AppMode appMode = AppMode.MODE_ANONYMOUS;

    private AppEnv() {
    }

    /**
     * @return 当前会话，未登录时为 null
     */
    public static AppSession getSession() {
        return session;
    }

    public static void setSession(AppSession session) {
        AppEnv.session = session;
    }

    public static void setAppMode(AppMode mode) {
        appMode = mode;
    }

    public static boolean isMode(AppMode mode) {
        return appMode == mode;
    }

    /**
     * @return 版本名，读取失败时为空串
     */
    public static String getVersionName() {
        PackageInfo info = packageInfo();
        // Falls back to "" when the package info or its versionName is missing.
        return null == info || null == info.versionName ? "" : info.versionName;
    }

    /**
     * @return 版本号，读取失败时为 0
     */
    public static Integer getVersionCode() {
        PackageInfo info = packageInfo();
        // Falls back to 0 when the package info cannot be read.
        return null == info ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo() {
        // Before AppEnvInitializer.init has run the context is null, and both getters return their
        // fallback values.
        Context context = AppEnvInitializer.getInstance().getContext();
        if (null == context) {
            return null;
        }
        try {
            // Flag 0 asks only for basic package info, which is enough for the version fields.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

/*
 * Starts each process of the app: it installs MultiDex when the base context is attached, then
 * initializes the X5 web environment in every process. It runs the app-wide setup and the
 * subclass's initMainProcess only in the process whose name equals the package name.
 */
package com.belvilor.app.core.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.belvilor.app.context.AppContext;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.util.Logger;
import com.tencent.smtt.sdk.QbSdk;

import java.util.List;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

/**
 * 程序启动Application管理器
 */
public abstract class BaseApplication extends Application
{
    /**
     * Marked final, so subclasses put their main-process setup in initMainProcess rather than
     * overriding this method.
     */
    @Override
    public final void onCreate() {
        super.onCreate();

        String processName = getProcessName(this, android.os.Process.myPid());
        Logger.debug("process app name : ", processName);

        QbSdk.initX5Environment(
            getApplicationContext(),  new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean initialized) {
                // x5內核初始化完成回调
                Logger.debug(" onViewInitFinished is " + initialized);
            }

            @Override
            public void onCoreInitFinished() {
				Logger.debug(" onCoreInitFinished.");
            }
        });

        // 保证onCreate代码只在应用的主进程中执行，各个Activity的onCreate方法是在当前进程执行
        if (StringUtils.isEqual(processName, getPackageName())) {
            AppContext.instance.setContext(this);
            AppEnvInitializer.getInstance().init(this);
            initMainProcess();
        }
        else {
            Logger.debug("enter the service process!");
        }
    }

    /**
     * 仅在APP主进程中初始化一次
     * <P></P>
     *
     */
    protected abstract void initMainProcess();

    /**
     * 获取指定进程id的进程名称

     * @param pid 请求需要名称的进程id
     * @return 进程名称
     */
    private String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (CollectionUtils.size(runningApps) == 0) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * MultiDex is installed here, before onCreate runs, so classes from secondary dex files can be
     * loaded during startup.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}

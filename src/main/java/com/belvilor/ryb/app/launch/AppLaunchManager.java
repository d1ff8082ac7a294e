/*
 * Singleton naming the activity the app restarts from, which is the login class in
 * BaseApplication's frame config.
 */
package com.belvilor.ryb.app.launch;

import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.ryb.app.BaseApplication;

/**
 * 启动流程：重新进入应用时的起始页面
 */
public class AppLaunchManager {

    private static final AppLaunchManager INSTANCE = new AppLaunchManager();

    public static AppLaunchManager getInstance() {
        return INSTANCE;
    }

    /**
     * @return 起始页面：框架配置中的登录页面
     */
    public Class<? extends BaseActivity> getBaseActivity() {
        return BaseApplication.getFrameConfig().getLoginClass();
    }
}

package com.belvilor.ryb.kindergarten;

import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.app.FrameConfig;

/**
 * 幼儿园应用：主页面、登录页面和平台服务地址
 */
public class KindergartenApplication extends BaseApplication {

    /** 平台服务地址的设置项 */
    public static final String SERVER_URL_SETTING = "kg.server.url";

    @Override
    protected FrameConfig createFrameConfig() {
        return new FrameConfig.FrameConfigBuilder()
                .setMainClass(MainActivity.class)
                .setLoginClass(UserLoginActivity.class)
                .setServerUrl(System.getProperty(SERVER_URL_SETTING))
                .build();
    }
}

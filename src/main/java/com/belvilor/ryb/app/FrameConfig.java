/*
 * Holds the main and login activity classes, the startup action and the platform server URL, which
 * callers can only read. Because the constructor is private, only FrameConfigBuilder can create
 * and fill one.
 */
package com.belvilor.ryb.app;

import com.belvilor.app.core.base.BaseActivity;

/**
 * 应用框架配置
 *
 */
public class FrameConfig {

    /** 应用主页面，用来接受切页 */
    private Class<? extends BaseActivity> mainClass;

    /** 登录页面 */
    private Class<? extends BaseActivity> loginClass;

    /** 启动时分发的事件 */
    private String action;

    /** 平台服务地址（学校列表等）：由应用的设置提供 */
    private String serverUrl;

    private FrameConfig() {}

    public Class<? extends BaseActivity> getMainClass() {
        return mainClass;
    }

    public Class<? extends BaseActivity> getLoginClass() {
        return loginClass;
    }

    public String getAction() {
        return action;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public static class FrameConfigBuilder {

        private FrameConfig config;

        public FrameConfigBuilder() {
            config = new FrameConfig();
        }

        /**
         * Returns the builder's single instance rather than a copy, so a setter called after build
         * still changes the returned config; unset fields stay null.
         */
        public FrameConfig build() {
            return config;
        }

        public FrameConfigBuilder setMainClass(Class<? extends BaseActivity> clazz) {
            config.mainClass = clazz;
            return this;
        }

        public FrameConfigBuilder setLoginClass(Class<? extends BaseActivity> clazz) {
            config.loginClass = clazz;
            return this;
        }

        public FrameConfigBuilder setAction(String action) {
            config.action = action;
            return this;
        }

        public FrameConfigBuilder setServerUrl(String serverUrl) {
            config.serverUrl = serverUrl;
            return this;
        }
    }
}

/*
 * Kindergarten app setup. After base initialization it starts push handling, network-change
 * forwarding and daily sign-in. It also supplies the frame config naming MainActivity,
 * UserLoginActivity and the server URL.
 */
package com.belvilor.ryb.kindergarten;

import com.belvilor.app.device.network.NetworkManager;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.app.FrameConfig;
import com.belvilor.ryb.application.push.PushCenter;
import com.belvilor.ryb.kindergarten.frame.push.PushMessageReceiver;
import com.belvilor.ryb.support.point.PointSignInManager;

/**
 * 幼儿园应用：主页面、登录页面和平台服务地址
 */
public class KindergartenApplication extends BaseApplication {

    /** 平台服务地址的设置项 */
    public static final String SERVER_URL_SETTING = "kg.server.url";

    @Override
    protected void initMainProcess() {
        super.initMainProcess();
        // 推送：收到的消息交给幼儿园的推送处理
        PushCenter.getInstance().init(this, new PushMessageReceiver());
        // 网络变化（ConnChangeReceiver）转给各监听者
        NetworkManager.getInstance().start();
        // 每日签到：主页面载入用户信息时今天还没签到就签到，并弹出结果
        PointSignInManager.getInstance().setEnabled(true);
    }

    @Override
    protected FrameConfig createFrameConfig() {
        return new FrameConfig.FrameConfigBuilder()
                .setMainClass(MainActivity.class)
                .setLoginClass(UserLoginActivity.class)
                .setServerUrl(System.getProperty(SERVER_URL_SETTING))
                .build();
    }
}

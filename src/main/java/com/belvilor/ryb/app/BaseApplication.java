/*
 * Runs the app's main-process startup in a fixed order and keeps the resulting frame configuration
 * for static helpers. initMainProcess loads platform info before initNetwork reads the school
 * server addresses from it. It then sets player error handling, networking, message handlers, IM
 * listeners, caches and statistics, and only after that asks the subclass for a FrameConfig,
 * stores it and dispatches its startup action. getFrameConfig and createTabIntent reach the stored
 * config through the context held by AppEnvInitializer, and fall back to an empty config when it
 * is not yet set.
 */
package com.belvilor.ryb.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.belvilor.app.common.action.ActionDispatcher;
import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.data.prefs.AppPreferences;
import com.belvilor.app.core.env.AppEnv;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.db.cache.ChatSettingCache;
import com.belvilor.app.plugin.im.ImManager;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.R;
import com.belvilor.ryb.analytics2.StatisticsReporter;
import com.belvilor.ryb.error.ErrorCodeConverter;
import com.belvilor.ryb.error.ErrorToastHandler;
import com.belvilor.ryb.frame.net.NetworkListener;
import com.belvilor.ryb.contact2.ContactCache;
import com.belvilor.ryb.im.CmdMessageReceiver;
import com.belvilor.ryb.im.ConnectionListener;
import com.belvilor.ryb.im.IMEventListener;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.school.SchoolInfo;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import sdk.base.engine.message.MessageRegistry;
import sdk.base.engine.net.NetConfig;
import sdk.base.engine.net.NetManager;
import sdk.base.engine.net.SslContextProvider;
import lib.common.base.util.StringUtils;
import sdk.startup.core.StartupInitializer;

import javax.net.ssl.HttpsURLConnection;

public abstract class BaseApplication extends com.belvilor.app.core.base.BaseApplication {

    /** 启动登录的回调码 */
    public static final int REQUEST_CODE_LOGIN = 0x101;

    /** 注册返回码 */
    public static final int REQUEST_CODE_REGISTER = 0x199;

    //@formatter:off
    /**儿童头像显示参数配置*/
    public static final DisplayImageOptions CHILD_AVATAR_OPTIONS =
        new DisplayImageOptions.Builder()
            .resetViewBeforeLoading(true)
            .showImageOnLoading(R.mipmap.icon_avatar_child_def)
            .showImageForEmptyUri(R.mipmap.icon_avatar_child_def)
            .showImageOnFail(R.mipmap.icon_avatar_child_def)
            .delayBeforeLoading(0)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new FadeInBitmapDisplayer(200)).build();
    //@formatter:on

    private FrameConfig config;

    /**
     * Reads the config from the application context when that context is this class. Otherwise, or
     * when the config has not been assigned yet, it returns a new empty FrameConfig, so callers
     * never receive null.
     */
    public static FrameConfig getFrameConfig() {
        Context context = AppEnvInitializer.getInstance().getContext();
        FrameConfig config;
        if (null != context && context instanceof BaseApplication) {
            config = ((BaseApplication) context).config;
        } else {
            config = null;
        }

        if (null == config) {
            // Each fallback call builds a fresh config whose main class, login class, action and
            // server URL are all null.
            return new FrameConfig.FrameConfigBuilder().build();
        }

        return config;
    }

    @Override
    protected void initMainProcess() {
        Logger.callerInfo();

        StartupInitializer.init(this, 1, null);

        // Must run before initNetwork, which reads the school info loaded here.
        InfoManager.getInstance().loadAll();

        // 开启引擎播放错误码转换
        PlayerConfig.getInstance().setErrorCallback(new ErrorToastHandler());
        PlayerConfig.getInstance().setCodeConverter(new ErrorCodeConverter());

        initNetwork();

        registerMessageHandlers();

        // 初始化 IM
        ImManager.getInstance().init(this);

        // Listeners are attached only after ImManager.init(this) above, and the app is marked
        // initialised only after the command receiver is registered.
        EMChatManager.getInstance().registerEventListener(IMEventListener.getInstance());
        EMChatManager.getInstance().addConnectionListener(ConnectionListener.getInstance());
        CmdMessageReceiver.registerReceiver(this);

        // 设置 app 初始化状态
        EMChat.getInstance().setAppInited();

        // 异步全局通讯录
        ContactCache.getInstance();
        // 异步全局会话设置
        ChatSettingCache.loadAllAsync();

        // 初始化应用统计服务
        StatisticsReporter.INSTANCE.init(this);

        // 创建框架配置
        config = createFrameConfig();
        // A subclass that returns null stops startup here, instead of failing later when the
        // action is dispatched or the main class is read.
        if (null == config) {
            throw new NullPointerException("You should build your FrameConfig.");
        }

        ActionDispatcher.getInstance().dispatch(config.getAction(), null);
    }

    /**
     * Builds the NetConfig from the school's HTTP and HTTPS server URLs, the network listener, the
     * DNS resolver, the SSL provider and the platform default hostname verifier, then hands it to
     * NetManager once.
     */
    private void initNetwork() {
        SchoolInfo schoolInfo = InfoManager.getInstance().getSchoolInfo();
        NetConfig.Builder builder = new NetConfig.Builder();
        // 初始化服务地址
        builder.setServerUrl(schoolInfo.getBpcServerUrl())
            .setHttpsServerUrl(schoolInfo.getBpcHttpsServerUrl())
            .setNetworkListener(new NetworkListener())
            .setDnsResolver(new HttpDnsResolver())
            .setSslProvider(SslContextProvider.get())
            .setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

        // 自动登录：查询是否已经绑定手机，已绑定，则使用用户模式
        AppPreferences preferences = AppPreferences.getInstance();
        // Missing keys default to empty strings, so an absent binding and an empty stored value
        // are treated the same.
        String mobile = preferences.getString("bind_phone", "");
        String bindCode = preferences.getString("bind_key", "");
        // Both values must be non-empty; if only one is present, no binding is passed on and the
        // app mode is left unchanged.
        if (!StringUtils.isEmpty(mobile) && !StringUtils.isEmpty(bindCode)) {
            builder.setBindPhone(mobile).setBindKey(bindCode);
            AppEnv.setAppMode(AppEnv.AppMode.MODE_USER);
        }

        NetManager.getInstance().init(builder.build());
    }

    /**
     * Installs the codec and error handler first, then pairs each numeric message id from 14 to 22
     * with one MessageType key, in the order the keys are declared.
     */
    private void registerMessageHandlers() {
        MessageRegistry messageDispatcher = MessageRegistry.getInstance();

        messageDispatcher.setHandlers(new JsonProtocolCodec(), new ErrorHandler());

        messageDispatcher.register(14, MessageType.MSG_COMMENT_DETAIL_KEY);
        messageDispatcher.register(15, MessageType.MSG_COMMENT_POST_KEY);
        messageDispatcher.register(16, MessageType.MSG_COMMENT_DEL_KEY);
        messageDispatcher.register(17, MessageType.MSG_PRAISE_SET_KEY);
        messageDispatcher.register(18, MessageType.MSG_PRAISE_GET_KEY);
        messageDispatcher.register(19, MessageType.MSG_PHONE_LIVE_GET_KEY);
        messageDispatcher.register(20, MessageType.MSG_PHONE_LIVE_SET_KEY);
        messageDispatcher.register(21, MessageType.MSG_USER_IM_SIG_KEY);
        messageDispatcher.register(22, MessageType.MSG_VIDEO_PLAY_URL_KEY);
    }

    /**
     * 创建框架配置
     * 
     * @return 框架配置
     */
    protected abstract FrameConfig createFrameConfig();

    /**
     * Same as the two-argument form with no camera index code, so the intent carries no x_id
     * extra.
     */
    public static Intent createTabIntent(int funcId) {
        return createTabIntent(funcId, null);
    }

    /**
     * Builds an intent for the configured main class with the tab action and the function id; for
     * example createTabIntent(5, null) sets func_id 5 and adds no x_id.
     */
    public static Intent createTabIntent(int funcId, String selectCameraIndexCode) {
        AppEnvInitializer initializer = AppEnvInitializer.getInstance();
        Context context = initializer.getContext();
        FrameConfig config = getFrameConfig();
        Intent intent = new Intent(context, config.getMainClass());
        intent.setAction("com.belvilor.action.TAB_SHOWN");
        intent.putExtra("func_id", funcId);
        if (!StringUtils.isEmpty(selectCameraIndexCode)) {
            intent.putExtra("x_id", selectCameraIndexCode);
        }
        return intent;
    }
}

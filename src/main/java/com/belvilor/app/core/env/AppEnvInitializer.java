/*
 * Singleton that keeps the application Context and sets up shared services. init stores the
 * context, configures ImageLoader once, and starts LocalBroadcastHelper. The directory getters and
 * other classes read the stored context, so they depend on init having run.
 */
package com.belvilor.app.core.env;

import android.app.Application;

import com.belvilor.app.broadcast.LocalBroadcastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.content.Context;

/**
 * 应用 Context 与存储目录，在 Application.onCreate 中初始化
 */
public class AppEnvInitializer {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppEnvInitializer INSTANCE = new AppEnvInitializer();

    private Context context;

    public static AppEnvInitializer getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        // The application context is kept rather than any activity, so holding it for the life of
        // the process does not keep an activity alive.
        this.context = application.getApplicationContext();
        // 图片加载器：各页面显示图片前必须配置好
        if (!ImageLoader.getInstance().isInited()) {
            // The isInited check stops a second init call from configuring ImageLoader again.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        // 本地广播（未读提示、消息事件）：收发前必须初始化
        LocalBroadcastHelper.getInstance().init(context);
    }

    /**
     * @return 应用 Context，初始化前为 null
     */
    public Context getContext() {
        return context;
    }

    /**
     * @return 缓存目录路径，初始化前为空串
     */
    public String getCacheDirPath() {
        // Returns "" when init has not run.
        return null == context ? "" : context.getCacheDir().getAbsolutePath();
    }

    /**
     * @return 文件目录路径，初始化前为空串
     */
    public String getFileDirPath() {
        // Returns "" when init has not run.
        return null == context ? "" : context.getFilesDir().getAbsolutePath();
    }
}

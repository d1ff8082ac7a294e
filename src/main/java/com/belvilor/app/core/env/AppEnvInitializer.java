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

    private static final AppEnvInitializer INSTANCE = new AppEnvInitializer();

    private Context context;

    public static AppEnvInitializer getInstance() {
        return INSTANCE;
    }

    public void init3(Application application) {
        this.context = application.getApplicationContext();
        // 图片加载器：各页面显示图片前必须配置好
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
        // 应用内广播（IM 事件、消息刷新等）：未初始化时收发都被丢弃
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
        return null == context ? "" : context.getCacheDir().getAbsolutePath();
    }

    /**
     * @return 文件目录路径，初始化前为空串
     */
    public String getFileDirPath() {
        return null == context ? "" : context.getFilesDir().getAbsolutePath();
    }
}

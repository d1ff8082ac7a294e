package com.belvilor.app.core.env;

import android.app.Application;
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

/*
 * Holds one application-wide Context in an eager static singleton, set at startup and read
 * anywhere else.
 */
package com.belvilor.app.context;

import android.content.Context;

/**
 * 全局上下文
 *
 */
public class AppContext {

    public static final AppContext instance = new AppContext();

    private Context context;

    private AppContext() {
    }

    /**
     * 设置全局上下文，保存传入上下文的ApplicationContext
     *
     * @param context 上下文
     */
    public void setContext(Context context) {
        // Storing the application context instead of the caller keeps an activity from being held
        // after it is destroyed; a null argument throws NullPointerException, and getContext
        // returns null until this runs.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取全局上下文
     *
     * @return 上下文
     */
    public Context getContext() {
        return context;
    }
}

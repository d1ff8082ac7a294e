/*
 * Singleton with a shared cached thread pool for background work and a Handler bound to the main
 * looper. runOnUiThread either runs a task at once or posts it, depending on the calling thread.
 */
package com.belvilor.app.core.env;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具：后台线程池与主线程 Handler
 */
public class TaskExecutor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * A cached pool creates threads on demand and reuses idle ones, so there is no fixed limit on
     * concurrent tasks.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Tied to the main looper whatever thread first loads this class, so posted work always runs
     * on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());


    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * 在后台线程执行
     */
    public void execute(Runnable task) {
        executor.execute(task);
    }

    /**
     * 在主线程执行：当前即主线程时立即执行，否则投递到主线程
     */
    public void runOnUiThread(Runnable task) {
        // On the main thread the task runs synchronously before this method returns; on any other
        // thread it runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * @return 定时与延时任务用的 Handler：主线程的（启动页倒计时等直接更新界面）
     */
    public Handler getHandler() {
        // The same Handler that getMainHandler returns.
        return mainHandler;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }
}

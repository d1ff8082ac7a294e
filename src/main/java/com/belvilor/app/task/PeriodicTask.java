/*
 * Runs doWork repeatedly on an Android Handler by re-posting itself after each run, until stopped.
 * A static registry holds every launched task so cancelAll can stop all of them at once. start
 * only launches a task that is not running. stop and cancelAll remove pending posts and drop the
 * handler, so a run already in progress cannot schedule another one.
 */
package com.belvilor.app.task;

import android.os.Handler;

import com.belvilor.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PeriodicTask
 * @Description: 定期任务。
 */
public abstract class PeriodicTask implements Runnable {
    // 带有定时器的handler
    private Handler handler;

    /**
     * Static and not synchronised, so it is shared by every task and meant to be used from a
     * single thread.
     */
    private static List<PeriodicTask> registry = new ArrayList<>();

    private boolean running = false;

    public PeriodicTask(Handler handler) {
        this.handler = handler;
    }

    // 取消定时任务
    private void cancelScheduled() {
        // onStopped runs before the callbacks are removed and the handler is cleared.
        onStopped();

        if (handler != null) {
            handler.removeCallbacks(this);
        }

        // Clearing the handler makes scheduleNext a no-op, so a run that is already executing ends
        // the cycle. start must then supply a new handler.
        handler = null;

        running = false;
    }

    // 后续定时调用
    private void scheduleNext() {
        if (handler != null) {
            try {
                handler.postDelayed(this, getIntervalMillis());
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public static void cancelAll() {
        for (PeriodicTask task : registry) {
            task.cancelScheduled();
        }

        // Clearing after the loop avoids changing the list while iterating it, which stop would
        // do.
        registry.clear();
    }

    /**
     * 开始任务
     *
     * @param newHandler
     * @param delayed 为true时首次执行延后一个周期，否则立即执行
     */
    public final void start(Handler newHandler, boolean delayed) {
        if (!isRunning()) {
            // The handler passed here replaces the one given to the constructor.
            this.handler = newHandler;
            launch(delayed);
        }
    }

    public final boolean isRunning() {
        return running;
    }

    public final void stop() {
        cancelScheduled();
        registry.remove(this);
    }

    @Override
    public final void run() {
        doWork();

        // Rescheduling after doWork means the interval is counted from the end of each run, not
        // from its start.
        scheduleNext();
    }

    // 启动定时器
    public final void launch(boolean delayed) {
        registry.add(this);

        // Set before the first run, so doWork already sees isRunning true. When delayed is false,
        // doWork runs synchronously on the caller's thread before onStarted.
        running = true;
        if (delayed) {
            scheduleNext();
        } else {
            run();
        }

        onStarted();
    }

    protected void onStarted() {
    }

    protected void onStopped() {
    }

    protected abstract long getIntervalMillis();

    protected abstract void doWork();

}

/*
 * Runs a Task once after a delay on the handler from TaskExecutor. The scheduled flag makes
 * repeated schedule calls collapse into one pending run. cancel removes the pending post and drops
 * the target permanently.
 */
package com.belvilor.app.util;

import android.os.Handler;

import com.belvilor.app.core.base.Task;
import com.belvilor.app.core.env.TaskExecutor;

/**
 * @ClassName: DelayedTask
 * @Description: 定时执行的任务。
 */
public class DelayedTask implements Runnable {
    private Task target;

    private Handler handler;
    private int delayMillis;

    /**
     * volatile because schedule and cancel may be called from threads other than the handler's.
     */
    private volatile boolean scheduled = false;

    public DelayedTask(Task target) {
        this(1000, target);
    }

    public DelayedTask(int delayMillis, Task target) {
        this.delayMillis = delayMillis;
        this.target = target;

        this.handler = TaskExecutor.getInstance().getHandler();
    }

    public void schedule() {
        if (scheduled) {
            return;
        }

        scheduled = true;
        handler.postDelayed(this, delayMillis);
    }

    public void cancel() {
        scheduled = false;
        // With the target gone, any later schedule still posts, but run then does nothing.
        target = null;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Cleared before execute so the task can schedule itself again from inside the target.
        scheduled = false;
        Task current = target;
        if (current != null) {
            current.execute();
        }
    }

}

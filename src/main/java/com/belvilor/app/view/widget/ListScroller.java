/*
 * While running is true, a task posted on the ListView runs every INTERVAL, which is 500 ms. Each
 * run smooth-scrolls to the last adapter position if that position is not yet visible. start and
 * update repost the task, and stop clears the flag and the pending post.
 */
package com.belvilor.app.view.widget;

import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 让列表保持滚动在最后一行：开始后周期检查，有新行时平滑滚到底
 */
public class ListScroller {

    /** 检查间隔 */
    static final long INTERVAL = 500L;

    private final ListView listView;

    private boolean running;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            ListAdapter adapter = listView.getAdapter();
            // This is -1 when there is no adapter or it is empty; scrolling is skipped but polling
            // goes on.
            int last = adapter == null ? -1 : adapter.getCount() - 1;
            if (last >= 0 && listView.getLastVisiblePosition() < last) {
                listView.smoothScrollToPosition(last);
            }
            // The task reposts itself, so the loop runs until stop is called.
            listView.postDelayed(this, INTERVAL);
        }
    };

    public ListScroller(ListView listView) {
        this.listView = listView;
    }

    public void start() {
        running = true;
        // Removing the pending task first keeps a single loop alive when start is called
        // repeatedly.
        listView.removeCallbacks(scrollTask);
        listView.post(scrollTask);
    }

    /**
     * 列表内容变化后重新开始自动滚动
     */
    public void update() {
        start();
    }

    public void stop() {
        running = false;
        listView.removeCallbacks(scrollTask);
    }
}

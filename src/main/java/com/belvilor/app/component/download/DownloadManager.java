/*
 * Keeps the list of downloads in progress, at most one per URL, and runs each on TaskExecutor. A
 * task joins the list in add() and leaves it when its run ends or when stopAll() clears the list.
 * All list access locks on the list itself.
 */
package com.belvilor.app.component.download;

import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载队列：同一地址同时只下载一次，完成或失败后移出队列
 */
public class DownloadManager {

    private final List<DownloadTask> tasks = new ArrayList<>();

    private static class InstanceHolder {
        private static final DownloadManager instance = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 加入并在后台开始下载；该地址已在下载时忽略
     */
    public void add(final DownloadTask task) {
        synchronized (tasks) {
            DownloadTask running = findTask(task.getUrl());
            if (running != null) {
                Logger.debug("already downloading: ", task.getUrl());
                return;
            }
            // Set before the task is queued, so isDownloading() is already true while the task
            // waits for a thread.
            task.downloading = true;
            tasks.add(task);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    synchronized (tasks) {
                        tasks.remove(task);
                    }
                }
            }
        });
    }

    /**
     * @return 该地址正在下载的任务，没有为 null
     */
    public DownloadTask findTask(String url) {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                if (task.getUrl().equals(url)) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * 停止全部下载（退出登录时）
     */
    public void stopAll() {
        synchronized (tasks) {
            for (DownloadTask task : tasks) {
                // The listener is cleared first so stopped tasks report no further status.
                // Clearing the list also lets the same URL be added again while the old thread
                // winds down.
                task.setListener(null);
                task.stop();
            }
            tasks.clear();
        }
    }
}

/*
 * Downloads one URL over HTTP into path plus ".tmp" on the calling thread and renames the file to
 * path when complete. Start, progress and end are reported to the listener from that same thread.
 * stop() only sets a flag that the read loop checks between chunks; after that the temp file is
 * deleted and STATUS_FAILED is reported.
 */
package com.belvilor.app.component.download;

import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载任务：先写入临时文件，完成后改名为目标文件，中途失败不会留下不完整的目标文件
 */
public class DownloadTask implements Runnable {

    /** 状态：失败或已停止 */
    public static final int STATUS_FAILED = 0;
    /** 状态：已开始 */
    public static final int STATUS_STARTED = 1;
    /** 状态：进度更新 */
    public static final int STATUS_PROGRESS = 2;
    /** 状态：下载完成 */
    public static final int STATUS_FINISHED = 3;

    /**
     * 下载状态监听，回调在下载线程
     */
    public interface DownloadListener {
        void onStatusChanged(DownloadTask task, int status);
    }

    private final String url;

    private final String path;

    private volatile DownloadListener listener;

    private volatile int progress;

    /** 排队或下载中（由 DownloadManager 加入时置位） */
    volatile boolean downloading;

    private volatile boolean stopped;

    public DownloadTask(String url, String path) {
        this.url = url;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return 已下载的百分比 [0-100]
     */
    public int getProgress() {
        return progress;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 停止下载，正在写的临时文件被删除
     */
    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        downloading = true;
        notifyStatus(STATUS_STARTED);
        // A leftover temp file from an earlier attempt is overwritten when the output stream
        // opens.
        File temp = new File(path + ".tmp");
        boolean ok = false;
        HttpURLConnection conn = null;
        try {
            FileUtils2.createParentDirectories(path);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
            // Any status other than 200 becomes an IOException, so it ends the same way as a
            // network error.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length, which skips all progress
            // updates.
            long total = conn.getContentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                int n;
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (total > 0) {
                        // Computed in long so large files do not overflow. Example: 4096 of 8192
                        // bytes gives 50.
                        progress = (int) (done * 100 / total);
                        notifyStatus(STATUS_PROGRESS);
                    }
                }
            }
            // If stop() arrived after the last read or the rename fails, ok stays false and the
            // finally block deletes the temp file.
            ok = !stopped && temp.renameTo(new File(path));
        } catch (IOException e) {
            Logger.logException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if (!ok) {
                FileUtils2.deleteFile(temp.getPath());
            }
        }
        downloading = false;
        if (ok) {
            // Set to 100 on success even when the length was unknown and no progress was reported.
            progress = 100;
        }
        notifyStatus(ok ? STATUS_FINISHED : STATUS_FAILED);
    }

    private void notifyStatus(int status) {
        // Read into a local once, so a concurrent setListener(null) cannot clear it between the
        // check and the call.
        DownloadListener l = listener;
        if (l != null) {
            l.onStatusChanged(this, status);
        }
    }
}

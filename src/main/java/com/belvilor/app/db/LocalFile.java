/*
 * Entity for one LOCAL_FILE row keyed by contentId, holding a local path, a long time and an
 * upload state code that isComplete reads.
 */
package com.belvilor.app.db;

/**
 * 远程文件在本地的副本记录，按内容id各存一条
 */
public class LocalFile {

    /** 上传结果: 成功（与请求结果码一致，0为成功） */
    private static final int RESULT_OK = 0;

    private String contentId;
    private String path;
    private long time;
    /**
     * Upload result code; only RESULT_OK (0) counts as complete.
     */
    private int uploadState;

    public LocalFile(String contentId, String path, long time, int uploadState) {
        this.contentId = contentId;
        this.path = path;
        this.time = time;
        this.uploadState = uploadState;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    /**
     * 文件是否已完成
     */
    public boolean isComplete() {
        // Example: uploadState 0 gives true; 1 or -1 gives false.
        return uploadState == RESULT_OK;
    }
}

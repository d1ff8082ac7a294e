/*
 * Entity for one PRIVATE_FILE row keyed by fileId, linking it to a userId, a file path and an int
 * state. PrivateFileDao reads and writes all four fields.
 */
package com.belvilor.app.db;

/**
 * 用户的隐私文件记录，按文件id各存一条
 */
public class PrivateFile {

    /**
     * Must be set before insert: it is the primary key and is not generated.
     */
    private String fileId;
    private String userId;
    private String filePath;
    /**
     * Stored as-is in STATE; this class gives its values no meaning.
     */
    private int state;

    public PrivateFile(String fileId, String userId, String filePath, int state) {
        this.fileId = fileId;
        this.userId = userId;
        this.filePath = filePath;
        this.state = state;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

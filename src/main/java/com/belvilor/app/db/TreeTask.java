/*
 * Entity for one TREE_TASK node: a string id, an optional parentId pointing at another task, an
 * account id, int type and status codes, and a content string. Only the implicit no-arg
 * constructor exists, so TreeTaskDao builds objects by filling fields through the setters.
 */
package com.belvilor.app.db;

/**
 * 树状异步任务的一个节点记录，顶层任务没有父任务id
 */
public class TreeTask {

    private String id;
    /**
     * Maps to the nullable PARENT_ID column; null round-trips as SQL NULL.
     */
    private String parentId;
    private String accountId;
    private int type;
    private int status;
    /** 任务数据json */
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

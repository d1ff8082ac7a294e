/*
 * Shared content model for published items. It extends PraiseEntity with timestamps, title, name
 * and description, several int counters, tags and a share URL. copyFrom lets PraiseEntity copy its
 * own part first, then copies the id and each field here from another BaseBean, with a fresh list
 * of labels. isPublishing treats an item with no postTime as still being published locally, and
 * onDataChanged is an empty hook for subclasses.
 */
package com.belvilor.app.entity.bean;

import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.praise.PraiseEntity;

import java.util.ArrayList;
import java.util.List;

import common.lib.base.model.Updatable;

/**
 * 发布内容的公共字段（发布人与点赞见 PraiseEntity）：时间、标题与描述、各项计数、标签、分享地址。
 * 子类按各自的 JSON 键读写这些字段。
 */
public class BaseBean extends PraiseEntity implements Updatable {

    /**
     * Null or empty means not yet published; isPublishing reads this.
     */
    private String postTime;
    private boolean deleted;
    private String recordTime;
    private String title;
    private String name;
    private String description;
    private int commentCount;
    private int shareCount;
    private int browseCount;
    private int visitType;
    private int completeCount;
    private int completeStatus;
    private String shareUrl;
    /**
     * May be null; copyFrom keeps a null list as null.
     */
    private List<TagItem> labels;

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    /** 内容已删除时为true：分页列表合并新数据时去掉这些条目 */
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    public int getVisitType() {
        return visitType;
    }

    public void setVisitType(int visitType) {
        this.visitType = visitType;
    }

    public int getCompleteCount() {
        return completeCount;
    }

    public void setCompleteCount(int completeCount) {
        this.completeCount = completeCount;
    }

    public int getCompleteStatus() {
        return completeStatus;
    }

    public void setCompleteStatus(int completeStatus) {
        this.completeStatus = completeStatus;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public List<TagItem> getLabels() {
        return labels;
    }

    public void setLabels(List<TagItem> labels) {
        this.labels = labels;
    }

    /**
     * 复制另一条内容：子类的 JSON 键各不相同（contentId / taskId，dynDesc / taskDesc ...），
     * 所以 id 与公共字段按字段复制，不只经 JSON
     */
    @Override
    public void copyFrom(Object other) {
        // Runs first, so the parent's fields are copied before the ones below.
        super.copyFrom(other);
        // The other != this check skips copying an object onto itself. An argument that is not a
        // BaseBean gets only the parent's copy.
        if (other instanceof BaseBean && other != this) {
            BaseBean bean = (BaseBean) other;
            // id is not a field of this class, so it is copied through the inherited accessors.
            setId(bean.getId());
            postTime = bean.postTime;
            deleted = bean.deleted;
            recordTime = bean.recordTime;
            title = bean.title;
            name = bean.name;
            description = bean.description;
            commentCount = bean.commentCount;
            shareCount = bean.shareCount;
            browseCount = bean.browseCount;
            visitType = bean.visitType;
            completeCount = bean.completeCount;
            completeStatus = bean.completeStatus;
            shareUrl = bean.shareUrl;
            // A new ArrayList separates list membership: adding or removing tags on one object
            // leaves the other's list alone, though the TagItem objects themselves are shared.
            labels = bean.labels == null ? null : new ArrayList<>(bean.labels);
        }
    }

    /**
     * @return 是否为尚未发布完成的本地内容（还没有发布时间）
     */
    public boolean isPublishing() {
        // Example: postTime null or "" gives true; any non-empty text gives false.
        return null == postTime || postTime.isEmpty();
    }

    /**
     * 内容改变后的处理，子类按需要覆盖
     */
    protected void onDataChanged() {
    }
}

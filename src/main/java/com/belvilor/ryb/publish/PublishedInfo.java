/*
 * Data bean for a published item: a status, resource items, class attachments, related students
 * and comment files, plus counts of items of type 0 and type 2. setItems sorts the items by seq
 * and recounts them. fillFrom and copyFrom fill the lists through JsonArrayUtils.copyList from a
 * publish bean or another instance. JSON read and write add a shareUrl field to what the base bean
 * handles, and membership checks compare ids with StringUtils.isEqual.
 */
package com.belvilor.ryb.publish;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.belvilor.app.entity.bean.BaseBean;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.comment.Comment;
import com.belvilor.app.share.ShareInfo;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.d.user.Student;
import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

/**
 * 发布信息基类
 */
public class PublishedInfo extends BaseBean {

    private int status;

    /**
     * Count of items with type 0; countItemTypes recomputes it, copyFrom copies it, and fillFrom
     * leaves it as it was.
     */
    private int normalCount;

    /**
     * Count of items with type 2, kept the same way as normalCount.
     */
    private int specialCount;

    private List<ResourceInfo> items;

    private List<ClassInfo> attachments;

    private List<Student> relatedList;

    private List<Comment> files;

    /**
     * 获取附件
     */
    public List<ClassInfo> getAttachments() {
        return attachments;
    }

    public ResourceInfo getPrimaryItem() {

        // Returns the first item in list order whose type is 0 or 2, or null if none; items must
        // be non-null here.
        for (ResourceInfo resource : items) {

            if (resource.getType() == 0
                    || resource.getType() == 2) {
                return resource;
            }
        }

        return null;
    }

    public List<Student> getRelatedList() {
        return relatedList;
    }

    public int getNormalCount() {
        return normalCount;
    }

    public List<Comment> getFiles() {
        return files;
    }

    public List<ResourceInfo> getItems() {
        return items;
    }

    public int getSpecialCount() {
        return specialCount;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 分享类型：分享的是内容的网页地址（shareUrl）
     */
    public ShareInfo.ShareType getShareType() {
        return ShareInfo.ShareType.LINK;
    }

    /**
     * 从发布对象填充
     */
    public void fillFrom(PublishBean publishBean) {

        // A null bean leaves this object unchanged.
        if (publishBean == null) {
            return;
        }

        setVisitType(publishBean.getVisitType());
        setDescription(publishBean.getTitle());
        setRecordTime(publishBean.getRecordTime());
        setLabels(JsonArrayUtils.copyList(publishBean.getLabels()));

        // Items are assigned directly rather than through setItems, so here they are neither
        // sorted nor counted.
        items = JsonArrayUtils.copyList(publishBean.getResources());
        attachments = JsonArrayUtils.copyList(publishBean.getClasses());
        relatedList = JsonArrayUtils.copyList(publishBean.getStudents());

        onDataChanged();
    }

    /**
     * 是否有与自己关联的孩子
     */
    public boolean hasRelatedIn(List<Student> students) {

        // Both lists must be non-empty; it returns at the first match, e.g. students [a, b]
        // against related [b] gives true at b.
        if (CollectionUtils.size(students) > 0 && CollectionUtils.size(getRelatedList()) > 0) {
            for (Student student : students) {
                if (containsRelated(student.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setAttachments(List<ClassInfo> attachments) {
        this.attachments = attachments;
    }

    public void setRelatedList(List<Student> relatedList) {
        this.relatedList = relatedList;
    }

    /**
     * @param files
     *            要设置的文件列表
     */
    public void setFiles(List<Comment> files) {

        // 空列表不覆盖已有计数
        if (CollectionUtils.size(files) == 0 && getCommentCount() > 0) {
            return;
        }

        // An empty or null list is therefore stored only while getCommentCount() is 0; otherwise
        // the current files stay.
        this.files = files;
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems(List<ResourceInfo> items) {
        this.items = items;

        if (CollectionUtils.size(items) > 0) {
            // Sorts in place on the caller's list, which is also the stored one, by seq ascending
            // with seq 0 last: seqs [0, 3, 1] become [1, 3, 0].
            Collections.sort(items, new Comparator<ResourceInfo>() {

                @Override
                public int compare(ResourceInfo o1, ResourceInfo o2) {

                    if (o1.getSeq() == 0) {
                        return o2.getSeq() == 0 ? 0 : 1;
                    }

                    if (o2.getSeq() == 0) {
                        return -1;
                    }

                    return o1.getSeq() - o2.getSeq();
                }
            });
        }

        // Runs for an empty or null list too, which resets both counts to 0.
        countItemTypes();
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public boolean containsAttachment(String id) {
        // Linear scan by id; false when attachments is null.
        if (attachments != null) {
            for (ClassInfo notice : attachments) {
                if (StringUtils.isEqual(id, notice.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsRelated(String id) {
        if (relatedList != null) {
            for (Student student : relatedList) {
                if (StringUtils.isEqual(id, student.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void copyFrom(Object object) {
        // The base class copies its fields first; for null or a non-PublishedInfo argument, only
        // that part applies.
        super.copyFrom(object);
        if (object == null || !(object instanceof PublishedInfo)) {
            return;
        }

        PublishedInfo publishedInfo = ((PublishedInfo) object);

        this.status = publishedInfo.status;
        this.normalCount = publishedInfo.normalCount;
        this.specialCount = publishedInfo.specialCount;

        this.items = JsonArrayUtils.copyList(publishedInfo.items);
        this.attachments = JsonArrayUtils.copyList(publishedInfo.attachments);
        this.relatedList = JsonArrayUtils.copyList(publishedInfo.relatedList);
        // Goes through setFiles, so an empty source list keeps the current files while the comment
        // count is above 0.
        this.setFiles(JsonArrayUtils.copyList(publishedInfo.getFiles()));
    }

    /**
     * Types other than 0 and 2 are not counted: types [0, 2, 0, 5] give normalCount 2 and
     * specialCount 1.
     */
    private void countItemTypes() {

        normalCount = 0;
        specialCount = 0;

        if (CollectionUtils.size(items) == 0) {
            return;
        }

        for (ResourceInfo resource : items) {
            if (resource.getType() == 0) {
                normalCount++;
            } else if (resource.getType() == 2) {
                specialCount++;
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            // putOpt leaves the key out when the share url is null.
            json.putOpt("shareUrl", getShareUrl());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json == null) {
            return;
        }
        // The explicit fallback makes a missing key give null instead of an empty string.
        setShareUrl(json.optString("shareUrl", null));
    }

}

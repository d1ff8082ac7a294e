/*
 * Notice model built on PublishedInfo. It adds a type, read and unread counts, and the current
 * recipient's read flag. fromJson and toJson map the parent's id, description and items to the
 * keys "noticeId", "content" and "resList". copyFrom merges a detail answer into an existing
 * instance, and compareTo sorts by post time, newest text first.
 */
package com.belvilor.ryb.kindergarten.notice;

import android.support.annotation.NonNull;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.publish.PublishedInfo;
import lib.common.base.data.json.JsonArrayUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校公告信息
 *
 */
public class NoticeInfo extends PublishedInfo implements Comparable<NoticeInfo>
{
    /**
     * 校公告类型
     */
    public static final int TYPE_SCHOOL = 0;

    /**
     * 年级公告类型
     */
    public static final int TYPE_GRADE = 1;

    /**
     * 职工公告类型
     */
    public static final int TYPE_STAFF = 2;

    /**
     * 班级公告类型
     */
    public static final int TYPE_CLASS = 3;

    /**
     * 其他类型
     */
    public static final int TYPE_OTHER = 4;

    /**
     * 其他自定义类型
     */
    public static final int TYPE_CUSTOM = 5;

    /**
     * 校通知类型
     */
    private int noticeType;

    /**
     * 已阅读人数、未阅读人数
     */
    private int readCount, unreadCount;

    /**
     * 当前接收人员阅读标记
     */
    private int readFlag;


    public int getNoticeType()
    {
        return noticeType;
    }


    public int getReadCount()
    {
        return readCount;
    }


    /**
     * 1 means read; NoticeDetailFragment tests against that value. 0 is what fromJson gives when
     * "readFlag" is missing.
     */
    public int getReadFlag()
    {
        return readFlag;
    }


    public int getUnreadCount()
    {
        return unreadCount;
    }


    /**
     * @see PublishedInfo#copyFrom(Object)
     */
    @Override
    public void copyFrom(Object other)
    {
        // Parent fields are copied first. The notice fields follow only if other is a NoticeInfo,
        // so any other type gets just the parent's copy.
        super.copyFrom(other);

        if (other instanceof NoticeInfo)
        {
            NoticeInfo noticeInfo = (NoticeInfo) other;

            // Type and read flag are always taken from other, even when they are 0.
            this.noticeType = noticeInfo.noticeType;
            this.readFlag = noticeInfo.readFlag;

            // Counts are copied unless both are 0. If both are 0, the existing counts
            // are kept; for example, read 5 / unread 0 replaces both old values.
            if (noticeInfo.readCount != 0 || noticeInfo.unreadCount != 0)
            {
                this.readCount = noticeInfo.readCount;
                this.unreadCount = noticeInfo.unreadCount;
            }
        }
    }

    /**
     * 设置通知类型
     *
     * @param noticeType
     *            通知类型
     */
    public void setNoticeType(int noticeType)
    {
        this.noticeType = noticeType;
    }


    /**
     * 设置已阅读人数
     *
     * @param readCount
     *            已阅读人数
     */
    public void setReadCount(int readCount)
    {
        this.readCount = readCount;
    }


    /**
     * 设置读取标记
     *
     * @param readFlag
     *            阅读标记
     */
    public void setReadFlag(int readFlag)
    {
        this.readFlag = readFlag;
    }


    /**
     * 设置未阅读数量
     *
     * @param unreadCount
     *            未阅读数量
     */
    public void setUnreadCount(int unreadCount)
    {
        this.unreadCount = unreadCount;
    }


    /**
     * @see PublishedInfo#toJson()
     */
    @Override
    public JSONObject toJson()
    {
        // The int fields go in with put, so "noticeType", both counts and "readFlag" are always
        // present. putOpt skips keys whose value is null.
        JSONObject json = super.toJson();
        try
        {
            json.putOpt("noticeId", getId());
            json.put("noticeType", noticeType);
            json.putOpt("title", getTitle());
            json.putOpt("content", getDescription());
            json.putOpt("postTime", getPostTime());
            json.putOpt("userId", getUserId());
            json.putOpt("userName", getUserName());
            json.put("readCount", getReadCount());
            json.put("unreadCount", getUnreadCount());
            json.put("readFlag", getReadFlag());
            json.putOpt("resList", JsonArrayUtils.toJsonArray(getItems()));
        }
        catch (JSONException e)
        {
            Logger.logException(e);
        }
        return json;
    }


    /**
     * @see PublishedInfo#fromJson(org.json.JSONObject)
     */
    @Override
    public void fromJson(JSONObject json)
    {
        // Every key is optional: a missing string becomes "" and a missing int becomes 0, so a
        // missing "noticeType" reads as TYPE_SCHOOL.
        super.fromJson(json);

        if (json != null)
        {
            setId(json.optString("noticeId"));
            setNoticeType(json.optInt("noticeType"));
            setTitle(json.optString("title"));
            setDescription(json.optString("content"));
            setPostTime(json.optString("postTime"));
            setUserId(json.optString("userId"));
            setUserName(json.optString("userName"));

            setItems(JsonArrayUtils.parseList(ResourceInfo.class, json.optJSONArray("resList")));

            setReadCount(json.optInt("readCount"));
            setUnreadCount(json.optInt("unreadCount"));
            setReadFlag(json.optInt("readFlag"));
        }
    }


    @Override
    public int compareTo(@NonNull NoticeInfo another)
    {
        // The arguments are swapped for descending order. This is a plain text comparison, so it
        // follows time order only when every post time uses the same fixed-width format.
        return String.valueOf(another.getPostTime()).compareTo(String.valueOf(getPostTime()));
    }
}

/*
 * Holds the metadata of one video, filled from a media library cursor row, from setters, or from
 * JSON; the file path is kept in the url inherited from MediaItem. toJson and fromJson map the
 * fields to short keys on top of the parent's JSON. addToMediaStore writes the item into the
 * system video library and asks the media scanner to index its file.
 */
package com.belvilor.app.plugin.video.select;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import lib.app.base.media.MediaItem;
import com.belvilor.app.util.Logger;

import lib.common.base.util.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 视频参数
 */
public class VideoItem extends MediaItem {

    /**
     * 文件名
     */
    private String  displayName;

    /**
     * 标题
     */
    private String  title;

    /**
     * 类型
     */
    private String  mimeType;

    /**
     * 分辨率
     */
    private String  resolution;

    /**
     * 最近添加时间
     */
    private long    dateAdded;

    /**
     * 视频大小(byte)
     */
    private long    size;

    /**
     * 视频时长(毫秒)
     */
    private long    duration;

    /**
     * 父目录名称
     */
    private String  bucketName;

    /**
     * 父目录id
     */
    private String  bucketId;

    /**
     * 
     * <默认构造函数>
     */
    public VideoItem() {

    }

    /**
     * 
     * 根据视频地址构造
     * 
     * @param url
     */
    public VideoItem(String url) {
        super(url);
    }

    /**
     * 
     * 从媒体库游标读取
     * 
     * @param cursor
     */
    public VideoItem(Cursor cursor) {
        // Each column is read only if the cursor's projection includes it, since getColumnIndex
        // returns -1 for an absent column; absent columns leave the field null or 0.
        this();

        int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        if (index >= 0) {
            // The DATA column's file path goes into the url field inherited from MediaItem.
            url = cursor.getString(index);
        }

        index = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
        if (index >= 0) {
            this.displayName = cursor.getString(index);
        }

        index = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
        if (index >= 0) {
            this.title = cursor.getString(index);
        }

        index = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
        if (index >= 0) {
            this.mimeType = cursor.getString(index);
        }

        index = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
        if (index >= 0) {
            this.resolution = cursor.getString(index);
        }

        // The MediaStore DATE_ADDED column counts seconds, the same unit addToMediaStore writes.
        index = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
        if (index >= 0) {
            this.dateAdded = cursor.getLong(index);
        }

        index = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
        if (index >= 0) {
            this.size = cursor.getLong(index);
        }

        index = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        if (index >= 0) {
            // DURATION is in milliseconds; the selection screen keeps only videos above 1000, and
            // the list shows the value divided by 1000.
            this.duration = cursor.getLong(index);
        }

        index = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
        if (index >= 0) {
            this.bucketId = cursor.getString(index);
        }

        index = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        if (index >= 0) {
            this.bucketName = cursor.getString(index);
        }
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public long getDuration() {
        return duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getResolution() {
        return resolution;
    }

    public long getSize() {
        return size;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public String getTitle() {
        return title;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * 
     * 添加到系统媒体库
     * 
     * @param context
     */
    public void addToMediaStore(Context context) {
        // Without a context or a path there is nothing to register, so the call does nothing.
        if (null == context || StringUtils.isEmpty(url)) {
            return;
        }

        // Fields not set beforehand go in as their defaults: null for the strings, 0 for size and
        // duration.
        ContentValues values = new ContentValues();
        // 路径
        values.put(MediaStore.Video.Media.DATA, url);
        // 文件大小
        values.put(MediaStore.Video.Media.SIZE, size);
        // 时长
        values.put(MediaStore.Video.Media.DURATION, duration);
        // 类型
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        // 解析度
        values.put(MediaStore.Video.Media.RESOLUTION, resolution);
        // 添加日期
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        // The row goes into the external video table. Its DATE_ADDED is the current clock time
        // divided by 1000 into seconds (5,000 ms becomes 5), not this item's dateAdded field.
        Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // The scan broadcast is sent with the file location of the video.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(url))));
    }

    @Override
    public String getPlaybackUrl() {
        // Playback uses the same path the item was built from.
        return getUrl();
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public JSONObject toJson() {
        // Starting from the parent's JSON keeps MediaItem's own fields in the same object.
        JSONObject jObj = super.toJson();

        try {
            // putOpt skips null values, so unset string fields are left out of the JSON, while the
            // three long fields below are always written.
            jObj.putOpt("n", displayName);
            jObj.putOpt("t", title);
            jObj.putOpt("mt", mimeType);
            jObj.putOpt("rl", resolution);
            jObj.putOpt("bid", bucketId);
            jObj.putOpt("bn", bucketName);
            jObj.put("tm", dateAdded);
            jObj.put("sz", size);
            jObj.put("d", duration);

        } catch (JSONException e) {
            // On a JSON error the object built so far is still returned.
            Logger.logException(e);
        }

        return jObj;
    }

    @Override
    public void fromJson(JSONObject jObj) {
        super.fromJson(jObj);
        // A null object leaves this class's fields unchanged.
        if (jObj != null) {
            // optString yields an empty string for a missing key, so a string that was null before
            // toJson comes back empty; missing long fields come back as 0.
            displayName = jObj.optString("n");
            title = jObj.optString("t");
            mimeType = jObj.optString("mt");
            resolution = jObj.optString("rl");
            bucketId = jObj.optString("bid");
            bucketName = jObj.optString("bn");
            dateAdded = jObj.optLong("tm");
            size = jObj.optLong("sz");
            duration = jObj.optLong("d");
        }
    }
}

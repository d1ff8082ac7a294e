/*
 * A local file that can be uploaded, identified by path and media type, and able to save itself to
 * JSON and load itself from it.
 */
package com.belvilor.app.data.resource;

import org.json.JSONObject;

/**
 * 可上传的本地资源（图片、录音、视频）
 */
public interface Resource {

    /**
     * 本地文件路径
     */
    String getPath();

    /**
     * 0 图片, 1 音频, 2 视频
     */
    int getType();

    JSONObject toJson();

    /**
     * Fills this object from JSON written by toJson.
     */
    void fromJson(JSONObject json);

    /**
     * 上传完成后释放资源占用的内存
     */
    void release();
}

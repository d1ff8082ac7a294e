/*
 * Media entry for a video, image or recording that stores a URL, a cover, a duration in
 * milliseconds and a description, and serialises them to JSON under the same names. The URL serves
 * as the id, the playback source and the preview fallback. getPath turns it into a local file path
 * when it is not a network address, and isValid builds on getPath to check that the file exists.
 */
package lib.app.base.media;

import com.belvilor.app.data.resource.Resource;
import com.belvilor.app.util.UrlUtils;

import java.io.File;

import lib.common.base.data.json.JsonArrayUtils;
import lib.common.base.model.PhotoInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体条目（视频、图片、录音）：地址、封面、时长、描述。
 * 本地条目的地址可以是文件路径或 file:// 地址。
 */
public class MediaItem extends JsonArrayUtils implements PhotoInfo, Resource {

    /** 资源地址 */
    protected String url;

    private String cover;

    /** 时长（毫秒） */
    private long duration;

    private String desc;

    public MediaItem() {
    }

    public MediaItem(String url) {
        this.url = url;
    }

    /**
     * The URL is the identity, so two items with the same address share an id.
     */
    public String getId() {
        return url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String getDesc() {
        return desc;
    }

    public void setDescription(String desc) {
        this.desc = desc;
    }

    /**
     * 视频；图片、录音由子类覆盖
     */
    @Override
    public int getType() {
        return 2;
    }

    /**
     * 播放地址
     */
    public String getPlaybackUrl() {
        return url;
    }

    /**
     * 预览地址：有封面取封面，否则取资源本身
     */
    @Override
    public String getPreviewUrl() {
        return cover == null || cover.isEmpty() ? url : cover;
    }

    /**
     * 本地文件路径；网络地址为 null
     */
    @Override
    public String getPath() {
        return url == null || UrlUtils.hasUrlScheme(url) && !UrlUtils.isFileUrl(url) ? null : UrlUtils.stripFilePrefix(url);
    }

    /**
     * 本地文件存在
     */
    public boolean isValid() {
        String path = getPath();
        // Network items always fail because their path is null, and a directory at the path fails
        // too.
        return path != null && new File(path).isFile();
    }

    /**
     * 条目只记录地址，没有要释放的内存
     */
    @Override
    public void release() {
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.putOpt("url", url);
            json.putOpt("cover", cover);
            json.putOpt("desc", desc);
            // Duration is always written, so 0 appears even when it is unknown; the string fields
            // are omitted when null.
            json.put("duration", duration);
        } catch (JSONException e) {
            // putOpt 只在键为 null 时抛出
        }
        return json;
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        if (json != null) {
            url = json.optString("url", null);
            cover = json.optString("cover", null);
            desc = json.optString("desc", null);
            // A missing duration reads as 0.
            duration = json.optLong("duration");
        }
    }

    @Override
    public JSONObject writeToJson() {
        return toJson();
    }

    @Override
    public void readFromJson(JSONObject json) {
        fromJson(json);
    }
}

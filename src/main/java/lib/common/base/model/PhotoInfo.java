package lib.common.base.model;

import org.json.JSONObject;

/**
 * 图片/媒体信息
 */
public interface PhotoInfo {

    /**
     * 资源地址，本地文件为 file:// 地址
     */
    String getUrl();

    /**
     * 预览地址：有缩略图时取缩略图，否则取资源本身
     */
    String getPreviewUrl();

    String getDesc();

    /**
     * 0 图片, 1 音频, 2 视频
     */
    int getType();

    /**
     * 保存用的 JSON，readFromJson 可还原
     */
    JSONObject writeToJson();

    void readFromJson(JSONObject json);

    /**
     * 本地文件路径：file:// 地址去掉前缀，其他资源为 null
     */
    default String getPath() {
        String url = getUrl();
        return url != null && url.startsWith("file://") ? url.substring("file://".length()) : null;
    }
}

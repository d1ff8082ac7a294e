/*
 * Media item for a local image file, built from a filesystem path turned into a file URL, with a
 * method that asks the system media scanner to index the file.
 */
package com.belvilor.app.plugin.image.select;

import android.content.Context;

import com.belvilor.app.util.FileUtils2;
import com.belvilor.app.util.UrlUtils;

import lib.app.base.media.MediaItem;

/**
 * 本地图片：地址为 file:// 地址，可登记到系统媒体库
 */
public class MediaScanner extends MediaItem {

    public MediaScanner() {
    }

    /**
     * @param path 本地文件路径
     */
    public MediaScanner(String path) {
        super(UrlUtils.fileUrl(path));
    }

    @Override
    public int getType() {
        // Every instance reports type 0.
        return 0;
    }

    /**
     * 通知系统媒体库扫描该文件，使其出现在相册中
     */
    public void addToMediaStore(Context context) {
        String path = getPath();
        // Skips the scan when either the context or the path is missing.
        if (context != null && path != null) {
            FileUtils2.notifyMediaScanner(path, context);
        }
    }
}

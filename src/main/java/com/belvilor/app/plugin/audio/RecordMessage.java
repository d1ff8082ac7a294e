/*
 * Recorded audio clip whose source is the saved file converted to a file URL; it always reports
 * type 1.
 */
package com.belvilor.app.plugin.audio;

import com.belvilor.app.util.UrlUtils;

import lib.app.base.media.MediaItem;

/**
 * 录制的音频
 */
public class RecordMessage extends MediaItem {

    public RecordMessage() {
    }

    /**
     * @param savePath 录音文件路径
     */
    public RecordMessage(String savePath) {
        super(UrlUtils.fileUrl(savePath));
    }

    @Override
    public int getType() {
        // 1 is the audio code, the same one ResourceInfo uses.
        return 1;
    }
}

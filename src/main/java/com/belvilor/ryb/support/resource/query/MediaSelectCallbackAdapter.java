/*
 * Base MediaSelectCallback whose six methods only log a warning. A subclass overrides just the
 * results it handles, and any other result that reaches it shows up in the log instead of failing.
 */
package com.belvilor.ryb.support.resource.query;

import java.util.List;

import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.select.MediaScanner;
import com.belvilor.app.plugin.image.select.browse.SelectPhotoItem;
import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.app.util.Logger;
import lib.common.base.model.PhotoInfo;

/**
 * 默认实现的适配器，避免每次都需要重复写相同的方法
 */
public class MediaSelectCallbackAdapter implements MediaSelectCallback {


    @Override
    public void onResourcesReplaced(List<ResourceInfo> resources) {
        // Logs only; the replacement list is dropped unless a subclass overrides this.
        Logger.warn("you should override this method.");
    }

    @Override
    public void onPreviewSelectionResult(List<SelectPhotoItem> data) {
        Logger.warn("you should override this method.");
    }

    @Override
    public void onResourcesAppended(List<ResourceInfo> resources) {
        Logger.warn("you should override this method.");
    }

    @Override
    public void setSelectedPhotos(List<PhotoInfo> photos) {
        Logger.warn("you should override this method.");
    }

    @Override
    public void onPhotoAdded(MediaScanner item) {
        Logger.warn("you should override this method.");
    }

    @Override
    public void onVideoAdded(VideoItem video) {
        Logger.warn("you should override this method.");
    }
}

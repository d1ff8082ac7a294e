/*
 * Shows one photo or video resource as a cover tile built on CoverItemView, with a play-icon
 * overlay that appears only for videos. setResource ignores null and repeated URLs; for type 0 or
 * 2 it requests a 1:1 aspect ratio, loads the cover and installs a click handler. Clicks go to a
 * ResourceBrowseListener when one is set. Without one, photos open the photo browser on this
 * single resource and videos do nothing. The static playResource is the video playback entry that
 * ResourceAdapter calls.
 */
package com.belvilor.ryb.support.resource.display;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvilor.aclive.message.ResIdMessage;
import com.belvilor.aclive.message.VideoUrlMessage;
import com.belvilor.app.util.Logger;
import com.belvilor.app.common.player.PlayerConfig;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.ryb.R;
import com.belvilor.app.plugin.video.play.VideoPreviewActivity;
import com.belvilor.ryb.view.CoverItemView;

import lib.common.base.model.PhotoInfo;
import com.belvilor.base.json.JsonRequester;
import lib.common.base.util.StringUtils;

/**
 * 功能描述: 资源显示视图<br/>
 */
public class ResourceView extends CoverItemView {
    /**
     * It is added after the super constructor returns, so it sits above any children the base
     * class adds; it fills the whole view and stays hidden unless the resource is a video.
     */
    private ImageView iconView;

    /**
     * Click listeners read this field when the click happens, so they always act on the latest
     * resource set.
     */
    private PhotoInfo resource;

    private ResourceBrowseListener browseListener;

    public ResourceView(Context context) {
        this(context, null);
    }

    public ResourceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ResourceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        iconView = new ImageView(getContext());
        iconView.setId(R.id.iv_icon);
        iconView.setImageResource(R.mipmap.ic_video_cover_play);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setBackgroundColor(0x10000000);
        iconView.setVisibility(GONE);
        addView(iconView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void setResourceBrowseTrack(ResourceBrowseListener browseListener) {
        this.browseListener = browseListener;
    }

    public void setResource(PhotoInfo newResource) {
        // A null argument leaves whatever was shown before unchanged.
        if (null == newResource) {
            Logger.error("resource to display is null.");
            return;
        }

        // Only the URL is compared, so a new object with the same URL but a different type or
        // cover is not applied.
        if (null != resource && StringUtils.isEqual(this.resource.getUrl(), newResource.getUrl())) {
            Logger.info("resource to display is same with inner.");
            return;
        }

        this.resource = newResource;
        // 默认进行隐藏
        iconView.setVisibility(View.GONE);

        if (this.resource.getType() == 0) {
            setupImageClick();
        } else if (this.resource.getType() == 2) {
            setupVideoClick();
        }
    }

    private void loadCover() {
        // A ResourceInfo carries a separate cover URL; a plain PhotoInfo uses its own URL as the
        // cover.
        if (resource instanceof ResourceInfo) {
            bindCoverWithTitle(((ResourceInfo) resource).getCoverUrl(), null);
        } else {
            bindCoverWithTitle(resource.getUrl(), null);
        }
    }

    private void setupImageClick() {
        setAspectRatio(1);
        loadCover();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == browseListener) {
                    // Without a listener, the browser opens on this one resource alone.
                    PhotoBrowserLauncher.launch(resource);
                } else {
                    browseListener.onResourceBrowse(ResourceView.this, resource);
                }
            }
        });
    }

    private void setupVideoClick() {
        setAspectRatio(1);
        loadCover();

        iconView.setVisibility(VISIBLE);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, a video click does nothing; playback is left to the
                // listener, as ResourceAdapter does through playResource.
                if (null != browseListener) {
                    browseListener.onResourceBrowse(ResourceView.this, resource);
                }
            }
        });
    }

    /**
     * A ResourceInfo is played by asking the server for a play address by id. A direct video URL
     * goes to the preview activity; otherwise the error code is shown. A plain
     * PhotoInfo previews its own URL directly.
     */
    public static void playResource(PhotoInfo resource) {
        if (resource instanceof ResourceInfo) {
            ResourceInfo resourceInfo = (ResourceInfo) resource;
            // 请求获取播放地址
            new JsonRequester<>(VideoUrlMessage.class).request(new ResIdMessage(resourceInfo.getId()),
                    new JsonRequester.Callback<VideoUrlMessage>() {
                        @Override
                        public void onResponse(VideoUrlMessage resp) {
                            if (resp.isSuccess()) {
                                VideoPreviewActivity.start(resp.getVideoUrl());
                            } else {
                                PlayerConfig.getInstance().showError(resp.getResultCode());
                            }
                        }
                    });
        } else {
            VideoPreviewActivity.start(resource.getUrl());
        }
    }

    /**
     * ResourceAdapter's row holder implements this and receives both the tapped view and its
     * current resource.
     */
    public interface ResourceBrowseListener {
        void onResourceBrowse(ResourceView view, PhotoInfo info);
    }
}

/*
 * Horizontal strip of preview tiles for the videos currently selected in a PublishToolBar.
 * bindToolBar registers a change listener and draws once immediately. Each refresh removes all
 * tiles and rebuilds them from the toolbar's selection, and hides the strip when nothing is
 * selected. Each tile calls back into the toolbar to remove or preview its video, so the toolbar
 * holds the selection and this view only mirrors it.
 */
package com.belvilor.ryb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.plugin.video.select.VideoItem;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.util.FileUtils2;
import com.belvilor.ryb.R;
import lib.common.base.model.PhotoInfo;
import lib.common.base.util.time.DateFormatUtil;

/**
 * 视频选择预览
 */
public class VideoSelectView extends LinearLayout {

    private PublishToolBar toolBar;

    private LayoutInflater inflater;

    public VideoSelectView(Context context) {
        this(context, null);
    }

    public VideoSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
    }

    /**
     * 绑定工具栏
     */
    public void bindToolBar(PublishToolBar toolBar) {
        this.toolBar = toolBar;
        // The listener is a field initialized at construction, so the same instance is registered
        // on every bind.
        toolBar.setVideoSelectChangeListener(selectListener);
        selectListener.onChanged();
    }

    private void refresh() {
        removeAllViews();
        int selectCount = toolBar.getSelectVideoCount();
        // With no selection the strip is set to GONE, so it takes no space.
        if (selectCount == 0) {
            setVisibility(GONE);
        } else {
            // The inflater is created lazily, on the first refresh that has videos to show.
            if (inflater == null) {
                inflater = LayoutInflater.from(getContext());
            }
            setVisibility(VISIBLE);

            int padding = UiUtils.dpToPx(5f);
            // Tiles share the screen width after selectCount+1 gaps, one left margin per tile plus
            // the last tile's right margin. For example, at 1080px wide with a 15px gap and 2
            // videos: (1080-45)/2 = 517, and the height is 517*9/16 = 290 using integer division,
            // which gives a 16:9 tile.
            int itemWidth = (UiUtils.getScreenWidth() - padding * (selectCount + 1)) / selectCount;
            int itemHeight = itemWidth * 9 / 16;
            for (int i = 0; i < selectCount; i++) {
                PhotoInfo photo = toolBar.getSelectedVideo(i);
                LayoutParams layoutParams = new LayoutParams(itemWidth, itemHeight);
                layoutParams.leftMargin = padding;
                if (i == (selectCount - 1)) {
                    layoutParams.rightMargin = padding;
                }

                addView(createItemView(photo), layoutParams);
            }
        }
    }

    private View createItemView(final PhotoInfo photo) {
        // The tile inflates without attaching, because refresh adds it itself with the computed
        // layout params.
        View itemView = inflater.inflate(R.layout.item_video_selected, this, false);
        ImageView coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
        TextView durationView = (TextView) itemView.findViewById(R.id.tv_duration);
        TextView sizeView = (TextView) itemView.findViewById(R.id.tv_size);

        View deleteBtn = itemView.findViewById(R.id.btn_delete);
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the toolbar to remove the video; the strip is rebuilt when the toolbar
                // fires its change listener.
                toolBar.removeVideo(photo);
            }
        });

        // VideoItem tiles show their cover, size and duration. Size and duration are skipped when
        // not positive. Any other PhotoInfo shows its preview URL and the "uploaded" label.
        if (photo instanceof VideoItem) {
            VideoItem videoItem = (VideoItem) photo;
            ImageLoaderUtil.displayImage(coverView, videoItem.getUrl());

            if (videoItem.getSize() > 0) {
                sizeView.setText(FileUtils2.formatFileSize(videoItem.getSize()));
            }

            if (videoItem.getDuration() > 0) {
                // The duration is divided by 1000 before formatting; for example, 65000 becomes
                // 65.
                String formatTime = DateFormatUtil.formatDuration((int) (videoItem.getDuration() / 1000L));
                durationView.setText(formatTime);
            }
        } else {
            ImageLoaderUtil.displayImage(coverView, photo.getPreviewUrl());
            sizeView.setText(R.string.common_text_uploaded);
        }

        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolBar.previewVideo(photo);
            }
        });
        return itemView;
    }

    private PublishToolBar.VideoSelectChangeListener selectListener = new PublishToolBar.VideoSelectChangeListener() {
        @Override
        public void onChanged() {
            refresh();
        }
    };
}

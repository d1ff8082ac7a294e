/*
 * Renders a list of resources as child views of this LinearLayout. showResources compares the
 * incoming list and selected index with the last ones it stored, and rebuilds the children only
 * when one of them differs. A rebuild shows a single full-width video cover as soon as it meets a
 * type-2 item. Otherwise it shows up to MAX_SHOWN type-0 images as equal-width tiles, and it hides
 * the view when nothing is left to show. Tile sizes come from createLayoutParams. Tapping a tile
 * opens the photo browser on the collected images, and tapping the cover opens the video preview.
 */
package com.belvilor.ryb.support.resource.display;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;
import com.belvilor.app.plugin.video.play.VideoPreviewActivity;
import com.belvilor.ryb.widget.ListHelper;
import com.belvilor.app.entity.resource.ResourceInfo;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 资源播放控件
 *
 */
public class ResourceGridView extends LinearLayout implements ResourceDisplay {

    public static final int MODE_DEFAULT = 1;
    // 展示最大数
    public static final int MAX_SHOWN    = 3;
    // 资源项的宽度
    private int             itemWidth;

    /**
     * Static, so every instance shares one margin; the first constructed view sets it to 5dp in
     * pixels and later constructors skip the conversion because the value is no longer zero.
     */
    private static int      itemMargin;

    /**
     * Starts at 0 and is compared with the number of shown image tiles; when it is larger, the
     * last tile gets a count overlay showing selectedIndex minus that tile's position.
     */
    private int             selectedIndex;

    private List<ResourceInfo> resources;

    /**
     * Refilled on every rebuild and handed whole to the photo browser, so tile positions index
     * into this list rather than into the shortened sublist.
     */
    private List<ResourceInfo> imageItems = new ArrayList<>();

    public ResourceGridView(Context context) {
        this(context, null);
    }

    public ResourceGridView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public ResourceGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (itemMargin == 0) {
            itemMargin = UiUtils.dpToPx(5.0F);
        }

    }

    @Override
    public void showResources(List<ResourceInfo> resources, int selectedIndex, int extraOp) {
        // When isChanged returns false, the fields keep their old values and the existing children
        // stay untouched.
        Logger.callerInfo();

        // 先对比，是否需要刷新
        if (isChanged(resources, selectedIndex)) {
            this.selectedIndex = selectedIndex;
            this.resources = resources;
            refresh(resources);
        }

    }

    private boolean isChanged(List<ResourceInfo> resources, int selectedIndex) {

        if (this.selectedIndex != selectedIndex) {
            return true;
        }

        // The first call always refreshes because the stored list starts as null; a null new list
        // also counts as a change, and refresh then hides the view.
        if (this.resources == null || resources == null
                || this.resources.size() != resources.size()) {
            return true;
        }

        // Only the first MAX_SHOWN URLs are compared, so two lists of 5 items that differ only at
        // index 4 count as unchanged and cause no redraw.
        for (int i = 0, size = resources.size(); i < size && i < MAX_SHOWN; i++) {
            ResourceInfo newRes = resources.get(i);
            ResourceInfo oldRes = this.resources.get(i);
            if (!StringUtils.isEqual(newRes.getUrl(), oldRes.getUrl())) {
                return true;
            }

        }

        return false;

    }

    private void refresh(List<ResourceInfo> list) {

        // Old children are removed before any early return, so an empty list leaves the layout
        // with no children as well as hidden.
        removeAllViews();

        if (CollectionUtils.size(list) == 0) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);

        imageItems.clear();

        // 遇到视频（类型2）只展示视频，否则收集图片（类型0）
        for (ResourceInfo item : list) {
            // The return skips the image checks below, so a video anywhere in the list wins over
            // any images collected before it; items of other types are ignored.
            if (item.getType() == 2) {
                addVideoCover(item);
                return;
            }

            if (item.getType() == 0) {
                imageItems.add(item);
            }

        }

        if (imageItems.isEmpty()) {
            setVisibility(GONE);
        } else if (imageItems.size() >= MAX_SHOWN) {
            addImageViews(imageItems.subList(0, MAX_SHOWN));
        } else {
            addImageViews(imageItems);
        }

    }

    private void addImageViews(List<ResourceInfo> images) {

        final int totalCount = images.size();
        // For example, with 3 tiles and selectedIndex 7 the last tile is overlaid with a count of
        // 7 - 2 = 5.
        final boolean showRemainCount = this.selectedIndex > totalCount;
        final boolean removeAlt = totalCount >= MAX_SHOWN;

        // The width is split evenly after removing the margins between tiles, for example (1080 -
        // 15 * 2) / 3 = 350 px for three tiles with a 15 px margin; integer division drops any
        // remainder.
        itemWidth = (UiUtils.getScreenWidth() - itemMargin * (totalCount - 1)) / totalCount;
        for (int i = 0; i < totalCount; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only the last tile can carry the overlay; it is wrapped in a FrameLayout so the
            // count view draws over the image, and that tile gets no click listener.
            if (i >= totalCount - 1 && showRemainCount) {

                FrameLayout container = new FrameLayout(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                container.addView(imageView, params);
                container.addView(ListHelper.createCountView(getContext(),
                        selectedIndex - i), params);

                addView(container, createLayoutParams(itemWidth, totalCount - 1, totalCount, itemMargin));

            } else {
                addView(imageView, createLayoutParams(itemWidth, i, totalCount, itemMargin));

                // Copied into a final local because the anonymous listener must capture a fixed
                // value instead of the changing loop variable.
                final int position = i;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoBrowserLauncher.launch(imageItems, position);
                    }
                });
            }

            ResourceInfo imgRes = images.get(i);
            // With MAX_SHOWN or more tiles the full image URL is loaded, while smaller rows load
            // each item's cover URL.
            ImageLoaderUtil.displayWithOption(imageView,
                    removeAlt ? imgRes.getUrl() : imgRes.getCoverUrl(), ImageLoaderUtil.LoadOption.NOR_DELAY);
        }

    }

    private void addVideoCover(final ResourceInfo item) {

        ImageView coverView = new ImageView(getContext());
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        FrameLayout container = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Cover and play icon share full-size params, so the icon sits centred over the cover.
        container.addView(coverView, params);

        ImageView playView = new ImageView(getContext());
        playView.setImageResource(R.mipmap.ic_video_cover_play);
        playView.setScaleType(ImageView.ScaleType.CENTER);
        playView.setBackgroundColor(0x10000000);
        container.addView(playView, params);

        // The video cover spans the whole screen width, and passing index 0 with count 1 makes
        // createLayoutParams set a height of 4/6 of that width.
        itemWidth = UiUtils.getScreenWidth();
        addView(container, createLayoutParams(itemWidth, 0, 1, itemMargin));

        ImageLoaderUtil.displayWithOption(coverView, item.getCoverUrl(), ImageLoaderUtil.LoadOption.NOR_DELAY);

        coverView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the item itself, so it keeps playing the URL the cover was
                // built from even after later rebuilds.
                VideoPreviewActivity.start(item.getUrl());
            }
        });

    }


    /**
     * Height scales with the tile count as width * (count + 3) / 6, so one tile is 4/6 as tall as
     * wide, two tiles 5/6, and three are square, for example 350 x 350. The first tile has no left
     * margin and, when there is more than one tile, is one pixel wider, while every later tile is
     * pushed right by itemMargin.
     */
    public static LinearLayout.LayoutParams createLayoutParams(int leftWidth,
                                                               int index,
                                                               int count, int itemMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(leftWidth,
                (int) (leftWidth * (1d * (count + 3) / 6)));
        if (index == 0) {
            if (count > 1) {
                params.width = leftWidth + 1;
            }
            params.leftMargin = 0;
        } else {
            params.leftMargin = itemMargin;
        }
        return params;
    }

}

/*
 * Shows a single row of up to three photo or video previews, with a count badge on the last cell
 * when there are more items than cells. The public showResources checks isResourcesChanged against
 * the list kept from the previous call and rebuilds only when it differs. The private
 * showResources keeps only type 0 and type 2 entries, caps them at MAX_ITEM_COUNT and passes that
 * slice to addItemViews. addItemViews sets the shared itemWidth field, and createItemParams reads
 * it for every cell, so the width must be computed before any params are made. Type 2 cells get a
 * play-icon overlay from wrapWithPlayIcon.
 */
package com.belvilor.ryb.support.resource.display;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvilor.app.util.Logger;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.widget.ListHelper;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 子项资源显示视图<br/>
 */
public class ItemResourceDisplayView extends LinearLayout implements ResourceDisplay {
    /**
     * Caps both the number of cells shown and the number of leading entries compared by
     * isResourcesChanged; reaching it also switches to grid style, which loads thumbnail URLs into
     * square cells.
     */
    public static final int MAX_ITEM_COUNT = 3;

    /**
     * Static, so all instances share it: the first constructor that finds it at 0 sets it to 5dp
     * in pixels, and later instances reuse that value.
     */
    private static int spacing;
    /**
     * Holds the list passed on the last rebuild by reference, so the next call can compare against
     * it.
     */
    private List<ResourceInfo> resources;
    /**
     * itemCount plus textCount; when it exceeds the number of cells shown, the last cell shows a
     * count badge.
     */
    private int totalCount;
    private int itemWidth;

    public ItemResourceDisplayView(Context context) {
        this(context, null);
    }

    public ItemResourceDisplayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemResourceDisplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (0 == spacing) {
            spacing = UiUtils.dpToPx(5);
        }
    }

    @Override
    public void showResources(List<ResourceInfo> resourceInfos, int itemCount, int textCount) {
        Logger.callerInfo();

        // 判断资源显示是否已变化
        if (isResourcesChanged(resourceInfos)) {
            totalCount = itemCount + textCount;
            resources = resourceInfos;
            showResources(resourceInfos);
        }
    }

    private void showResources(List<ResourceInfo> resourceInfos) {
        removeAllViews();
        if (CollectionUtils.size(resourceInfos) == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        List<ResourceInfo> toShowList = new ArrayList<>();
        // 只显示照片和视频
        for (ResourceInfo resource : resourceInfos) {
            // Type 0 is laid out as a plain image and type 2 with a play icon; other types are
            // dropped, so a non-empty list holding only other types still hides the view.
            if (resource.getType() == 2
                    || resource.getType() == 0) {
                toShowList.add(resource);
            }
        }

        if (toShowList.isEmpty()) {
            setVisibility(GONE);
        } else if (toShowList.size() >= MAX_ITEM_COUNT) {
            addItemViews(toShowList.subList(0, MAX_ITEM_COUNT));
        } else {
            addItemViews(toShowList);
        }
    }

    private void addItemViews(List<ResourceInfo> resourceList) {
        int size = resourceList.size();
        // Example: totalCount 5 with 3 cells gives true, and the last cell's badge shows 5 - 2 =
        // 3.
        boolean needCount = (totalCount > size);
        // 九宫格样式
        boolean gridStyle = (size >= MAX_ITEM_COUNT);

        // Example: a 1080px screen, 15px spacing and 2 cells give (1080 - 15) / 2 = 532px per
        // cell.
        itemWidth = (UiUtils.getScreenWidth() - spacing * (size - 1)) / size;

        for (int i = 0; i < size; i++) {
            ResourceInfo resource = resourceList.get(i);

            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // When a count is needed, the last cell takes the badge branch, so it gets no play
            // icon even if it is a video.
            if (i < size - 1 || !needCount) {
                if (resource.getType() == 0) {
                    addView(imageView, createItemParams(i, size));
                } else {
                    View coverView = wrapWithPlayIcon(imageView, size);
                    addView(coverView, createItemParams(i, size));
                }
            } else {
                // 显示总计数量
                FrameLayout frameLayout = new FrameLayout(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                frameLayout.addView(imageView, params);
                frameLayout.addView(ListHelper.createCountView(getContext(), totalCount - i), params);
                LinearLayout.LayoutParams itemParams = createItemParams(size - 1, size);
                addView(frameLayout, itemParams);
            }

            // With fewer than three cells, each cell is larger, so the cover URL is loaded; a full
            // row of three loads the thumbnail URL.
            boolean useOriginalImg = !gridStyle;

            ImageLoaderUtil.displayWithOption(imageView, useOriginalImg ? resource.getCoverUrl() : resource.getThumbUrl(),
                    ImageLoaderUtil.LoadOption.NOR_DELAY);
        }
    }

    private View wrapWithPlayIcon(ImageView imageView, int size) {
        FrameLayout frameLayout = new FrameLayout(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(imageView, params);

        ImageView iconView = new ImageView(getContext());
        // A lone cell gets the large play icon; two or three cells get the small one.
        iconView.setImageResource(size == 1 ? R.mipmap.ic_video_cover_play : R.mipmap.ic_video_cover_play_small);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        iconView.setBackgroundColor(0x10000000);
        frameLayout.addView(iconView, params);

        return frameLayout;
    }

    private boolean isResourcesChanged(List<ResourceInfo> newResources) {
        // A null on either side or a different size counts as a change, so the first call always
        // rebuilds because resources starts null.
        if ((null == resources) || (null == newResources) || resources.size() != newResources.size()) {
            return true;
        }

        // Only the first MAX_ITEM_COUNT URLs are compared, and the counts are not compared, so a
        // same-size list that differs only past the third entry, or only in itemCount or
        // textCount, is not redrawn.
        for (int i = 0; i < newResources.size() && i < MAX_ITEM_COUNT; i++) {
            ResourceInfo newResource = newResources.get(i);
            ResourceInfo curResource = resources.get(i);
            if (!StringUtils.isEqual(newResource.getUrl(), curResource.getUrl())) {
                return true;
            }
        }

        return false;
    }

    private LinearLayout.LayoutParams createItemParams(int index, int count) {
        // Height is itemWidth × (count + 3) / 6: one cell is 2/3 as tall as wide, two cells are
        // 5/6, and three are square.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth,
                (int) (itemWidth * ((count + 3) / 6.0)));

        if (index == 0) {
            if (count > 1) {
                // With 2 cells of 532px and 15px spacing, 2 × 532 + 15 = 1079, which is one pixel
                // short of 1080; the extra pixel on the first cell fills that gap.
                params.width = itemWidth + 1;
            }
            // 首个不需要左边距
            params.leftMargin = 0;
        } else {
            params.leftMargin = spacing;
        }

        return params;
    }
}

/*
 * Lays out a grid of photo thumbnails, taking only type 0 resources, and opens the photo browser
 * at the photo that was tapped. showResources makes the grid 3×3 when itemCount is at most 9 and
 * 3×4 otherwise. showPhotos then refills the photos field and passes at most rows × columns of it
 * to addPhotoViews. When itemCount exceeds the cells shown, the last cell becomes a count badge
 * instead of a clickable photo. The photos field is shared with the click listeners, so each tap
 * opens the browser on the list built by the latest showResources call.
 */
package com.belvilor.ryb.support.resource.display;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.belvilor.app.util.Logger;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.widget.ListHelper;

import lib.common.base.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 照片列表展示视图<br/>
 */
public class PhotoListDisplayView extends GridLayout implements ResourceDisplay {
    private static int spacing;
    /**
     * Every photo filtered from the latest call, not just those shown; the browser is opened over
     * this whole list.
     */
    private List<ResourceInfo> photos = new ArrayList<>();
    private int totalCount;
    private int itemWidth;
    private int rowCount;
    private int columnCount;

    public PhotoListDisplayView(Context context) {
        this(context, null);
    }

    public PhotoListDisplayView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoListDisplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (0 == spacing) {
            spacing = UiUtils.dpToPx(5);
        }
    }

    @Override
    public void showResources(List<ResourceInfo> resourceInfos, int itemCount, int textCount) {
        Logger.callerInfo();

        // Uses itemCount alone, without textCount; it decides both the grid size and whether a
        // badge is needed.
        totalCount = itemCount;

        if (totalCount <= 9) {
            rowCount = 3;
            columnCount = 3;
        } else {
            rowCount = 3;
            columnCount = 4;
        }
        setColumnCount(columnCount);
        setRowCount(rowCount);

        showPhotos(resourceInfos);
    }

    private void showPhotos(List<ResourceInfo> resourceInfos) {
        removeAllViews();
        if (CollectionUtils.size(resourceInfos) == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        photos.clear();

        // 过滤照片列表
        for (ResourceInfo resource : resourceInfos) {
            if (resource.getType() == 0) {
                photos.add(resource);
            }
        }

        if (photos.isEmpty()) {
            // 照片列表为空，直接隐藏
            setVisibility(GONE);
        } else if (photos.size() >= rowCount * columnCount) {
            addPhotoViews(photos.subList(0, rowCount * columnCount));
        } else {
            addPhotoViews(photos);
        }
    }

    private void addPhotoViews(List<ResourceInfo> photoList) {
        int size = photoList.size();
        // Continuing the example, 12 cells with totalCount 15 need a count, and the last cell's
        // badge shows 15 - 11 = 4.
        boolean needCount = (totalCount > size);
        // 九宫格样式
        boolean gridStyle = (size >= rowCount * columnCount);

        // Divides by columnCount rather than by the number of photos, so a partly filled grid
        // keeps full-grid cell sizes.
        itemWidth = (UiUtils.getScreenWidth() - spacing * (columnCount - 1)) / columnCount;

        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            if (i < size - 1 || !needCount) {
                // 普通显示照片
                addView(imageView, ListHelper.gridParams(i, columnCount, itemWidth, spacing));
                // photoList is a prefix of photos, so cell index i is also the index of that photo
                // in photos.
                final int selectIndex = i;
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoBrowserLauncher.launch(photos, selectIndex);
                    }
                });
            } else {
                // 显示总计数量
                FrameLayout frameLayout = new FrameLayout(getContext());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                frameLayout.addView(imageView, params);
                frameLayout.addView(ListHelper.createCountView(getContext(), totalCount - i), params);
                addView(frameLayout, ListHelper.gridParams(size - 1, columnCount, itemWidth, spacing));
            }

            ResourceInfo resource = photoList.get(i);
            // Thumbnails are loaded only when every grid cell is filled; smaller sets load cover
            // URLs.
            ImageLoaderUtil.displayWithOption(imageView, gridStyle ? resource.getThumbUrl() : resource.getCoverUrl(),
                    ImageLoaderUtil.LoadOption.NOR_DELAY);
        }
    }
}

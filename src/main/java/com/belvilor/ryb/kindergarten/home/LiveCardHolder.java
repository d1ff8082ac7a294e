/*
 * Card showing a row of live resources side by side, each with a cover, a name and a play icon.
 * bindData rebuilds the row only when the resource list differs from what the row shows, using
 * each child's ResourceInfo tag as the record of the previous bind. Tapping a child opens the lens
 * list with that resource's id, and tapping the title opens the list without one.
 */
package com.belvilor.ryb.kindergarten.home;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.ability.lens.list.LensListFragment;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicItemHolder;
import com.belvilor.ryb.support.resource.display.ResourceGridView;

import java.util.List;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

/**
 * 直播项
 */
public class LiveCardHolder extends DynamicItemHolder {

    /**
     * Gap between items in pixels, converted once from 5 dp.
     */
    private int            padding;

    private LinearLayout   liveContainer;

    private LayoutInflater inflater;

    public LiveCardHolder(ActivityHost activityHost, View itemView, int viewType) {

        super(itemView, viewType);

        padding = UiUtils.dpToPx(5.0F);

        inflater = LayoutInflater.from(activityHost.getActivity());

        liveContainer = (LinearLayout) itemView.findViewById(R.id.layout_live);
        itemView.findViewById(R.id.layout_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlaceHolderActivity.start(LensListFragment.class);
            }
        });
    }

    @Override
    protected void bindData() {

        List<ResourceInfo> data = item.getItems();
        // 新值为空，或与旧值相同，则不刷新
        if (isSameList(data)) {
            return;
        }

        // Old children are removed before building, so the children and their tags always match
        // the current data.
        liveContainer.removeAllViews();

        // 获取展示个数
        int size = CollectionUtils.size(data);
        if (size == 0) {
            return;
        }

        int parentWidth = UiUtils.getScreenWidth();
        // Width is split equally after subtracting the gaps between items: a 1080 px screen, 15 px
        // padding and 3 items give (1080 - 30) / 3 = 350 px each. Integer division drops any
        // remainder.
        int itemWidth = (parentWidth - padding * (size - 1)) / size;

        for (int i = 0; i < size; i++) {
            ResourceInfo resource = data.get(i);

            View liveView = inflater.inflate(R.layout.view_hp_live, liveContainer, false);
            // The tag is read back by isSameList on the next bind and by the click handler.
            liveView.setTag(resource);

            ImageView coverPlayIcon = (ImageView) liveView.findViewById(R.id.iv_play_icon);
            ImageView coverImage = (ImageView) liveView.findViewById(R.id.iv_cover);
            TextView nameText = (TextView) liveView.findViewById(R.id.tv_name);

            // A single item gets the large play icon, and several items get the small one.
            coverPlayIcon.setImageResource(size == 1 ? R.mipmap.ic_video_cover_play : R.mipmap.ic_video_cover_play_small);

            ImageLoaderUtil.displayImage(coverImage, resource.getUrl());
            nameText.setText(resource.getName());

            liveContainer.addView(liveView, ResourceGridView.createLayoutParams(itemWidth, i, size, padding));

            liveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The resource comes from the clicked view's tag.
                    ResourceInfo r = (ResourceInfo) v.getTag();

                    Intent data = new Intent();
                    data.putExtra("x_play_id", r.getId());

                    PlaceHolderActivity.startWithIntent(LensListFragment.class, data);
                }
            });
        }
    }

    private boolean isSameList(List<ResourceInfo> newList) {

        int newSize = CollectionUtils.size(newList);
        // A different count means the lists differ; equal counts, including both zero, go on to
        // the per-index check.
        if (liveContainer.getChildCount() != newSize) {
            // 数量不同
            return false;
        }

        boolean isSame = true;

        // Stops at the first index whose url or name differs. Other fields are not compared, so
        // items that differ only in other fields count as the same and the row is not rebuilt.
        for (int i = 0; i < newSize && isSame; i++) {

            ResourceInfo oldValue = (ResourceInfo) liveContainer.getChildAt(i).getTag();
            ResourceInfo newValue = newList.get(i);

            // 名称或地址不同
            if (!StringUtils.isEqual(oldValue.getUrl(), newValue.getUrl())
                    || !StringUtils.isEqual(oldValue.getName(), newValue.getName())) {
                isSame = false;
            }
        }
        return isSame;
    }
}

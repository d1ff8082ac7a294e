/*
 * Feeds a HeaderFooterRecyclerView with one row per resource; each row is inflated from
 * item_resource and holds a description text and a ResourceView. setResources copies the given
 * list into the adapter's own list and requests a full refresh. Each row holder registers itself
 * as its ResourceView's browse listener, so taps come back to onResourceBrowse. Photos open the
 * photo browser over all photo entries in the adapter list, positioned at the tapped one; videos
 * go to ResourceView.playResource. Every browse is then reported to the optional
 * OnResourceClickListener.
 */
package com.belvilor.ryb.support.resource.display;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.app.core.env.TaskExecutor;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.plugin.image.display.PhotoBrowserLauncher;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.app.view.widget.HeaderFooterRecyclerView;
import com.belvilor.ryb.R;

import lib.common.base.model.PhotoInfo;
import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 资源显示适配器<br/>
 */
public class ResourceAdapter extends HeaderFooterRecyclerView.HeaderFooterAdapter {

    /**
     * The adapter's own copy: it is cleared and refilled on each set, so later changes to the
     * caller's list do not reach it.
     */
    private List<ResourceInfo> resources = new ArrayList<>();
    private LayoutInflater inflater;
    private OnResourceClickListener clickListener;

    public ResourceAdapter(HeaderFooterRecyclerView headerFooterView) {
        super(headerFooterView);

        inflater = LayoutInflater.from(headerFooterView.getContext());
    }

    public void setOnResourceClickListener(OnResourceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setResources(List<ResourceInfo> resourceList) {
        resources.clear();
        // A null or empty argument leaves the adapter empty.
        if (CollectionUtils.size(resourceList) > 0) {
            resources.addAll(resourceList);
        }

        // The refresh goes through runOnUiThread because RecyclerView adapter notifications belong
        // on the main thread.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemType(int position) {
        // There is only one row type, so every holder is created with type 0.
        return 0;
    }

    @Override
    public int getDataCount() {
        return CollectionUtils.size(resources);
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_resource, parent, false);

        return new ResourceViewHolder(itemView, viewType);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResourceViewHolder resourceViewHolder = (ResourceViewHolder) holder;
        ResourceInfo resource = resources.get(position);
        // The ResourceInfo is bound as a PhotoInfo; ResourceView skips reloading when the URL
        // matches the one already shown.
        resourceViewHolder.bind(resource);
    }

    public interface OnResourceClickListener {
        void onResourceClick(PhotoInfo resourceInfo);
    }

    private class ResourceViewHolder extends BaseViewHolder implements ResourceView.ResourceBrowseListener {

        TextView describeView;
        ResourceView resourceView;
        PhotoInfo resource;

        ResourceViewHolder(View itemView, int itemType) {
            super(itemView, itemType);
            describeView = (TextView) itemView.findViewById(R.id.tv_describe);
            resourceView = (ResourceView) itemView.findViewById(R.id.view_resource);
            resourceView.setResourceBrowseTrack(this);
        }

        void bind(PhotoInfo resource) {
            this.resource = resource;

            // 设置描述
            describeView.setText(StringUtils.nullToEmpty(resource.getDesc()));

            // 设置资源
            resourceView.setResource(resource);
        }

        @Override
        public void onResourceBrowse(ResourceView view, PhotoInfo resource) {
            if (resource.getType() == 0) {
                // 显示照片列表，定位当前选中
                int position = 0;
                List<ResourceInfo> photoList = new ArrayList<>();
                for (ResourceInfo info : resources) {
                    if (info.getType() == 0) {
                        // This matches by reference, which works because the tapped object is the
                        // instance bound from this list. If nothing matches, position stays 0.
                        // Example: types [2, 0, 0] with the third tapped gives position 1.
                        if (info == resource) {
                            position = photoList.size();
                        }
                        photoList.add(info);
                    }
                }
                PhotoBrowserLauncher.launch(photoList, position);
            } else if (resource.getType() == 2) {
                // 请求播放视频地址
                ResourceView.playResource(resource);
            }

            // 执行资源浏览追踪
            if (null != clickListener) {
                clickListener.onResourceClick(resource);
            }
        }
    }
}

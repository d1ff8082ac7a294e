/*
 * Grid of game completions, three per row and capped at maxPhotos. createItemView inflates a cell
 * and attaches a publish listener once, while bindItemView stores the completion in the view's tag
 * and fills the name, cover and time. Both listeners read the completion back from the tag when
 * they fire, so a recycled cell always acts on its current item. A click opens the detail through
 * an ActivityRouter unless the item is still publishing. A successful publish passes the item id
 * and server response to the list data source.
 */
package com.belvilor.ryb.kindergarten.parentage.completion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.app.core.asynctask.PublishStatusView;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.model.contact.ContactItem;
import com.belvilor.app.entity.resource.ResourceInfo;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.utils.ui.ImageLoaderUtil;
import com.belvilor.ryb.app.BaseApplication;
import com.belvilor.ryb.widget.BaseListDataSource;
import com.belvilor.ryb.widget.ImageGridHolder;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;

import com.belvilor.base.bean.json.MsgJsonBody;

/**
 * 游戏完成发布九宫格
 */
public class CompletionGridAdapter extends ImageGridHolder<CompletionItem> {

    /** 每一行显示的数量 */
    public static final int SPAN_COUNT = 3;

    /** 页面容器 */
    private ActivityHost fragment;

    /**
     * Receives the id and response of each successful publish so that it can update its list.
     */
    private BaseListDataSource publishHandler;

    public CompletionGridAdapter(ActivityHost fragment, BaseListDataSource handler, int maxPhotos) {
        // SPAN_COUNT sets the number of columns and maxPhotos the item cap.
        super(fragment.getActivity(), SPAN_COUNT, maxPhotos);

        this.fragment = fragment;
        this.publishHandler = handler;
    }

    @Override
    protected View createItemView(LayoutInflater inflater, ViewGroup group) {
        View view = inflater.inflate(R.layout.item_prt_work_grid, group, false);

        PublishStatusView publishStatus = (PublishStatusView)view.findViewById(R.id.layout_status);
        // 发布状态变化的监听
        publishStatus.setOnPublishListener(new GridPublishListener(view));

        return view;
    }

    @Override
    protected void bindItemView(View view, CompletionItem work) {
        ImageView iconView = (ImageView)view.findViewById(R.id.iv_cover);
        TextView nameView = (TextView)view.findViewById(R.id.tv_name);
        TextView timeView = (TextView)view.findViewById(R.id.tv_time);

        // The tag is the only link the click and publish listeners have to the bound item.
        view.setTag(work);
        // A new listener, with its own router, is created on every bind.
        view.setOnClickListener(new GridItemClickListener());

        PublishStatusView publishStatus = (PublishStatusView)view.findViewById(R.id.layout_status);
        publishStatus.setItem(work);

        // 孩子信息
        ContactItem student = work.getStudent();
        // With no student the name text is left unchanged.
        if (student != null) {
            nameView.setText(student.getName());
        }

        ResourceInfo resource = work.getPrimaryItem();
        // The cover is the primary resource's URL. Without one, the student's avatar is shown with
        // CHILD_AVATAR_OPTIONS, and with neither the image is left unchanged.
        if (resource == null) { // 没有封面资源
            if (student != null) {
                // 显示孩子头像
                ImageLoaderUtil.displayRawImage(iconView, student.getAvatarUrl(), BaseApplication.CHILD_AVATAR_OPTIONS);
            }
        }
        else {
            // 显示封面
            ImageLoaderUtil.displayImage(iconView, resource.getUrl());
        }

        timeView.setText(ImageLoader.formatTime(work.getPostTime(), true));
    }

    /**
     * 九宫格点击事件
     */
    private class GridItemClickListener implements View.OnClickListener {

        /**
         * Built with the same arguments as the router in CompletionItemHolder.
         */
        private ActivityRouter router = new ActivityRouter(fragment, 44, null, null, 1200);

        GridItemClickListener() {}

        @Override
        public void onClick(View view) {
            Object item = view.getTag();
            // Views whose tag is not a CompletionItem, including a null tag, are ignored.
            if (item instanceof CompletionItem) {
                CompletionItem work = (CompletionItem)item;
                // 发布中的不允许点击进入详情
                if (!work.isPublishing()) {
                    // The route id is set just before launching, so the router always targets the
                    // clicked item.
                    router.setRouteId(work.getId());
                    router.launch();
                }
            }
        }
    }

    /**
     * 发布状态视图发布状态监听器
     */
    private class GridPublishListener implements PublishStatusView.OnPublishListener {

        View view;

        GridPublishListener(View view) {
            this.view = view;
        }

        @Override
        public void onPublished(boolean result, MsgJsonBody response) {
            // Failed publishes, and a listener without a view, are ignored.
            if (result && view != null) {
                Object obj = view.getTag();
                if (obj instanceof CompletionItem) {
                    CompletionItem work = (CompletionItem)obj;

                    // 刷新列表
                    publishHandler.onPublished(work.getId(), response);
                }
            }
        }
    }
}

/*
 * Binds one published item as a feed card: FeedItemHolder draws the card and an ActivityRouter
 * handles its navigation. The title bar shows the author, the formatted post time and an action
 * text picked by the holder's view type. bind must run for each item, since it moves the router to
 * that item's id before drawing.
 */
package com.belvilor.ryb.kindergarten.feature.tag;

import android.view.View;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.kindergarten.list.FeedItemHolder;
import com.belvilor.ryb.kindergarten.frame.ActionTextHelper;

public class TagItemHolder extends BaseViewHolder {
    // 动态列表项里面的封装
    private ActivityRouter infoBarHelper;
    // 标题栏跳转处理
    private FeedItemHolder      infoItemView;

    public TagItemHolder(ActivityHost activity, View view, int viewType) {
        super(view, viewType);

        // The router's last argument is the view type plus 1200, for example 1205 for view type 5.
        infoBarHelper = new ActivityRouter(activity, viewType, null, null, viewType + 1200);

        infoItemView = new FeedItemHolder(view, viewType);

        infoItemView.setTitleBinder(new FeedItemHolder.TitleBinder() {
            @Override
            public void bindTitle(InfoItemTitleBar view, PublishedInfo model) {
                view.setPerson(model.getUserId(), model.getUserName(), model.getUserAvatar());
                view.setTime(ImageLoader.formatTime(model.getPostTime()));
                view.setAction(ActionTextHelper.getActionText(getContext(), TagItemHolder.this.viewType));
            }
        });
    }

    public void bind(PublishedInfo info) {
        // 跳转id进行更新
        infoBarHelper.setRouteId(info.getId());

        // 绑定动态信息
        infoItemView.bind(info, infoBarHelper);
    }
}

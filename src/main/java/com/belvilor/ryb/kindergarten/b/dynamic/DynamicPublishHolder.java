/*
 * Row holder for a feed post that is still being published. It connects a publish status view, an
 * interaction bar and a route to the bound item. When publishing succeeds, the id returned by the
 * server replaces the item's id and the route's id, so later interactions use it. A relative label
 * is shown to parent accounts whose students are linked to the post.
 */
package com.belvilor.ryb.kindergarten.b.dynamic;

import android.view.View;
import android.widget.TextView;

import com.belvilor.app.core.asynctask.PublishStatusView;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.ryb.d.user.UserInfo;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.kindergarten.list.FeedItemHolder;
import com.belvilor.ryb.platform.info.InfoManager;

import com.belvilor.base.bean.json.MsgJsonBody;
import lib.common.base.util.StringUtils;

/**
 * 发布动态 Holder
 */
public class DynamicPublishHolder extends DynamicItemHolder {

    private ActivityRouter interactionRecord;
    private FeedItemHolder interactionBar;

    private TextView relativeText;
    private PublishStatusView publishStatus;

    public DynamicPublishHolder(ActivityHost activityHost, View itemView, int viewType) {
        super(itemView, viewType);
        // The route is built with 33, the same function id that moment posts get in
        // DynamicListRequest.
        interactionRecord = new ActivityRouter(activityHost, 33,
                null, null, 1233);

        interactionBar = new FeedItemHolder(itemView, 33);
        relativeText = itemView.findViewById(R.id.tv_relative);

        publishStatus = itemView.findViewById(R.id.layout_status);
        publishStatus.setOnPublishListener(new PublishStatusView.OnPublishListener() {
            @Override
            public void onPublished(boolean success, MsgJsonBody response) {
                // The id is read from "dynId" only on success. An empty id leaves the item and the
                // route unchanged, but the title is still refreshed.
                if (success) {
                    String moodId = response.getString("dynId");
                    if (!StringUtils.isEmpty(moodId)) {
                        // 设置发布后的mood id
                        item.setId(moodId);

                        // 更新交互链接
                        interactionRecord.setRouteId(moodId);
                    }
                    interactionBar.refreshTitle();
                }
            }
        });
    }

    @Override
    protected void bindData() {
        // The route id is set before the bar is bound, so the bar uses the item's current id.
        interactionRecord.setRouteId(item.getId());
        interactionBar.bind(item, interactionRecord);

        publishStatus.setItem(item);

        relativeText.setVisibility(isRelativeVisible() ? View.VISIBLE : View.GONE);
    }

    /**
     * True only for a parent-type account with at least one of its students related to the item.
     */
    private boolean isRelativeVisible() {
        UserInfo info = InfoManager.getInstance().getAccountInfo();
        return info.isParentType() && item.hasRelatedIn(info.getStudents());
    }
}

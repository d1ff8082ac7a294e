/*
 * Card for home task items (function id 30). bindData points the router at the item's id, lets
 * FeedItemHolder bind the shared feed parts, and fills the date header, publish status and
 * completion count. When the status view reports a successful publish, the returned task id
 * replaces the item's id so later routing uses the published task.
 */
package com.belvilor.ryb.kindergarten.home;

import android.view.View;
import android.widget.TextView;

import com.belvilor.app.core.asynctask.PublishStatusView;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.widget.DateLabelHolder;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.kindergarten.list.FeedItemHolder;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicItemHolder;
import com.belvilor.ryb.kindergarten.parentage.task.TaskListFragment;

import com.belvilor.base.bean.json.MsgJsonBody;
import lib.common.base.util.StringUtils;

/**
 * 家园任务
 */
public class PrtWorkHolder extends DynamicItemHolder {

    private FeedItemHolder progressBinder;

    private ActivityRouter workController;

    private DateLabelHolder dateHeader;

    private TextView        workCountView;

    private PublishStatusView publishStatus;

    public PrtWorkHolder(ActivityHost activityHost, View itemView, int viewType) {

        super(itemView, viewType);

        workController = new ActivityRouter(activityHost, 30, null, null, 1230);

        progressBinder = new FeedItemHolder(itemView, 30);
        dateHeader = new DateLabelHolder(itemView, R.id.tv_month, R.id.tv_date);

        workCountView = (TextView) itemView.findViewById(R.id.tv_work_count);

        publishStatus = (PublishStatusView) itemView.findViewById(R.id.layout_status);
        publishStatus.setOnPublishListener(new PublishStatusView.OnPublishListener() {
            @Override
            public void onPublished(boolean isSuccess, MsgJsonBody result) {

                // A failed publish or an empty taskId leaves the item and the router unchanged.
                if (isSuccess) {
                    // 发布成功，刷新当前item的数据
                    String id = result.getString("taskId");
                    if (!StringUtils.isEmpty(id)) {
                        // Both the item and the router take the new id. Updating only the router
                        // would be undone by the next bindData, which reads item.getId().
                        item.setId(id);
                        workController.setRouteId(id);
                    }
                }
            }
        });

        itemView.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlaceHolderActivity.start(TaskListFragment.class);
            }
        });
    }

    @Override
    protected void bindData() {

        // The route id is set from the item on every bind because one router is reused for
        // whatever item this holder shows.
        workController.setRouteId(item.getId());
        progressBinder.bind(item, workController);

        dateHeader.bind(item.getPostTime());
        publishStatus.setItem(item);
        workCountView.setText(getString(R.string.module_prt_work_count, item.getCompleteCount()));
    }
}

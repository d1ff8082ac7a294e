/*
 * Card for phone-live items with function id 100 (live) or 101 (recording). bindData picks the
 * title-bar action text and copies the item into a LiveVideoInfo for the router. FeedItemHolder
 * then binds the shared feed parts through the custom title binder, and bindData finishes with the
 * title, status and viewer count.
 */
package com.belvilor.ryb.kindergarten.home;

import android.view.View;
import android.widget.TextView;

import com.belvilor.aclive.livestatus.LiveStatusHelperKt;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.entity.bean.BaseBean;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.kindergarten.list.FeedItemHolder;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicItemHolder;
import com.belvilor.ryb.support.live.LiveVideoInfo;

/**
 * 手机直播
 */
public class PhoneLiveHolder extends DynamicItemHolder {

    private FeedItemHolder liveBinder;

    private ActivityRouter liveController;

    private TextView       titleView;
    private TextView       statusView;
    private TextView       countView;

    /**
     * String resource id for the title-bar action; 0 means no action text is set.
     */
    private int            displayMode;

    public PhoneLiveHolder(ActivityHost activityHost, View itemView, int viewType) {

        super(itemView, viewType);

        liveController = new ActivityRouter(activityHost, 100, null, null, 1300);

        liveBinder = new FeedItemHolder(itemView, 100);
        liveBinder.setTitleBinder(new FeedItemHolder.TitleBinder() {
            @Override
            public void bindTitle(InfoItemTitleBar titleBar, PublishedInfo item) {

                titleBar.setPerson(item.getUserId(), item.getUserName(), item.getUserAvatar());
                titleBar.setTime(ImageLoader.formatTime(item.getPostTime()));
                // Runs during liveBinder.bind, so it sees the displayMode chosen earlier in the
                // same bindData.
                if (displayMode > 0) {
                    titleBar.setAction(getString(displayMode));
                }
            }
        });

        titleView = (TextView) itemView.findViewById(R.id.tv_title);
        statusView = (TextView) itemView.findViewById(R.id.tv_status);
        countView = (TextView) itemView.findViewById(R.id.tv_count);
    }

    @Override
    protected void bindData() {

        // HomeAdapter sends only function ids 100 and 101 to this holder, so there one of these
        // branches sets displayMode on every bind.
        if (item.getFunctionId() == 100) {
            displayMode = R.string.mdl_phone_live_action_live;
        } else if (item.getFunctionId() == 101) {
            // Recordings are forced to status 3 before the copy and before applyStatus, so both
            // see that status.
            item.setStatus(3);
            displayMode = R.string.mdl_phone_live_action_record;
        }

        BaseBean data = new LiveVideoInfo();
        data.copyFrom((Object) item);
        liveController.setData(data);

        liveBinder.bind(item, liveController);

        titleView.setText(item.getTitle());
        LiveStatusHelperKt.applyStatus(item.getStatus(), statusView);

        // Viewer count appears only for live items (100); it is hidden otherwise so a recycled
        // view does not keep an old count.
        if (item.getFunctionId() == 100) {
            countView.setVisibility(View.VISIBLE);
            countView.setText(getString(R.string.mdl_phone_live_count_ing, item.getBrowseCount()));
        } else {
            countView.setVisibility(View.GONE);
        }
    }
}

/*
 * Binds one growth record row. bind stores the record, sets the route type and id on an
 * ActivityRouter, and hands both to a FeedItemHolder that draws the row. The title binder reads
 * the stored record rather than its info argument, so the record must be set before
 * infoBarHelper.bind, which is the order bind uses.
 */
package com.belvilor.ryb.kindergarten.growth.publish;

import android.view.View;

import com.belvilor.app.ui.ImageLoader;
import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.view.recycler.BaseViewHolder;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.d.user.Student;
import com.belvilor.ryb.controller.main.InfoItemTitleBar;
import com.belvilor.ryb.kindergarten.frame.ActionTextHelper;
import com.belvilor.ryb.kindergarten.list.ActivityRouter;
import com.belvilor.ryb.kindergarten.list.FeedItemHolder;
import com.belvilor.ryb.kindergarten.growth.GrowRecord;
import com.belvilor.ryb.kindergarten.growth.StudentGrowthFragment;

/**
 * 成长记录条目
 */
public class GrowRecordItemHolder extends BaseViewHolder {

    private int moduleType = 43;

    private ActivityRouter titleBarHelper;

    private FeedItemHolder infoBarHelper;

    private GrowRecord record;

    public GrowRecordItemHolder(ActivityHost activity, View itemView, int listType) {
        super(itemView, listType);

        // Both helpers are built with moduleType 43, and the router's route type and id are
        // replaced on every bind.
        titleBarHelper = new ActivityRouter(activity, moduleType, null, null, 1200);
        infoBarHelper = new FeedItemHolder(itemView, moduleType);
        infoBarHelper.setTitleBinder(new FeedItemHolder.TitleBinder() {
            @Override
            public void bindTitle(InfoItemTitleBar controller, PublishedInfo info) {
                // When the record has no student, the title bar is left untouched here.
                Student student = record.getStudent();

                if (student != null) {
                    controller.setUser(student, onItemClickListener);
                    controller.setTime(ImageLoader.formatTime(record.getPostTime()));
                    controller.setAction(ActionTextHelper.getActionText(getContext(), record.getFunctionId()));
                }
            }
        });
    }

    /**
     * Declared after the constructor, but field initializers run before the constructor body, so
     * the title binder never sees this as null.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StudentGrowthFragment.startWithItem(record);
        }
    };

    public final void bind(GrowRecord listInfo) {
        this.record = listInfo;

        // A positive functionId other than 32 and 61 becomes the route type. Zero, negative values,
        // 32 and 61 (smart capture, routed as 32 in the timeline) fall back to moduleType (43).
        if (listInfo.getFunctionId() > 0 && listInfo.getFunctionId() != 32
                && listInfo.getFunctionId() != 61) {
            titleBarHelper.setRouteType(listInfo.getFunctionId());
        } else {
            titleBarHelper.setRouteType(moduleType);
        }
        titleBarHelper.setRouteId(listInfo.getId());
        infoBarHelper.bind(listInfo, titleBarHelper);
    }
}

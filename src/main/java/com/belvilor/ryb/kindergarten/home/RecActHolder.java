/*
 * Card for recorded activity items that shows the item's title and description; tapping anywhere
 * on it opens the activity record list, whichever item is bound.
 */
package com.belvilor.ryb.kindergarten.home;

import android.view.View;
import android.widget.TextView;

import com.belvilor.app.core.base.ActivityHost;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.kindergarten.activity.ActivityRecordFragment;
import com.belvilor.ryb.kindergarten.b.dynamic.DynamicItemHolder;

/**
 *  实时录播活动记录
 */
public class RecActHolder extends DynamicItemHolder {

    private TextView nameView;
    private TextView describeView;

    public RecActHolder(ActivityHost activityHost, View itemView, int viewType) {

        super(itemView, viewType);

        describeView = (TextView) itemView.findViewById(R.id.tv_describe);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PlaceHolderActivity.start(ActivityRecordFragment.class);
            }
        });
    }

    @Override
    protected void bindData() {

        // Both texts are overwritten on each bind, so a recycled holder shows only the current
        // item.
        describeView.setText(item.getDescription());
        nameView.setText(item.getTitle());
    }

}

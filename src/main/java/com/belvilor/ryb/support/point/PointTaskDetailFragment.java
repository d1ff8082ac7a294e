/*
 * Shows one point task's name as the title, with its description, points and completion progress,
 * rebuilt from the JSON text that the task list puts in the intent.
 */
package com.belvilor.ryb.support.point;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.ryb.R;

/**
 * 积分任务详情页
 *
 */

public class PointTaskDetailFragment extends BaseFragment {

    /**
     * 任务详情key
     */
    public static final String TASK_INFO_EXTRA = "x_info";

    private PointTask task;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // A task object is created whenever an intent exists, even if the extra is missing.
        if (intent != null) {
            task = new PointTask();
            task.parseJson(intent.getStringExtra(TASK_INFO_EXTRA));
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_point_task;
    }

    @Override
    protected void initViews(View contentView) {
        super.initViews(contentView);

        TextView pointView = (TextView) contentView.findViewById(R.id.tv_point);
        TextView describeView = (TextView) contentView.findViewById(R.id.tv_describe);
        TextView progressView = (TextView) contentView.findViewById(R.id.tv_progress);

        // The fields are filled only if handleIntent has set a task beforehand; otherwise the
        // layout's own text stays. Progress reads like "3/5".
        if (task != null) {
            getBaseActivity().setTitle2(task.getName());

            describeView.setText(task.getDesc());
            pointView.setText(Integer.toString(task.getPointGet()));

            String progress = task.getCompleteNum() + "/" + task.getTotalNum();
            progressView.setText(progress);
        }
    }
}

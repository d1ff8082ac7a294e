/*
 * Shows check-in statistics for one class on one day. handleIntent reads the class id, class name
 * and an eight-digit date from the extras, sets the title and creates the statistics request.
 * initViews then shows the date, queries the whole day and shows a loading dialog until onResult
 * arrives. The extra keys are the EXTRA_ constants here, which LeaderEntranceFragment fills in.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belvilor.app.function.request.AbilityListHandler.MessageCallback;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.ui.ImageLoader;
import com.belvilor.ryb.kindergarten.R;

import lib.common.base.util.CollectionUtils;

import java.util.List;

/**
 * 老师/园长指定日期考勤列表界面
 */
public class SomedayEntranceFragment extends BaseFragment implements MessageCallback<EntranceStatistics> {

    public static final String EXTRA_CLASS_ID = "extra_class_id";
    public static final String EXTRA_CLASS_NAME = "extra_class_name";
    /**
     * Holds the day in yyyyMMdd form; initViews appends the clock digits to it.
     */
    public static final String EXTRA_PICK_DATE = "extra_pick_date";

    // 当前班级ID
    private String classId;

    // 指定的考勤日期
    private String date;

    // 考勤统计信息拉取工具
    private EntranceStatisticsRequest fetcher;

    private EntranceStatisticsView statisticsView;

    @Override
    protected int getLayoutResId() {

        return R.layout.fragment_entrance_someday;
    }

    @Override
    protected void handleIntent(Intent intent) {

        // 获取指定日期
        this.date = intent.getStringExtra(EXTRA_PICK_DATE);
        this.classId = intent.getStringExtra(EXTRA_CLASS_ID);
        String name = intent.getStringExtra(EXTRA_CLASS_NAME);

        BaseActivity activity = getBaseActivity();
        activity.setTitle2(name);

        // The request is created here, so initViews relies on handleIntent having run first.
        this.fetcher = new EntranceStatisticsRequest();
        this.fetcher.setCallback(this);
    }

    @Override
    protected void initViews(View realView) {

        this.statisticsView = (EntranceStatisticsView) realView.findViewById(R.id.view_statistics);

        // 显示指定日期信息
        TextView dateView = (TextView) realView.findViewById(R.id.tv_date);
        String chineseDate = ImageLoader.formatDate(getActivity(), this.date);
        dateView.setText(chineseDate);

        // The whole day is queried, from 000000 to 235959 of the eight-digit date.
        this.fetcher.queryStatistics(this.date + "000000", this.date + "235959", classId);

        // Shown after the query is sent; onResult hides it on success and on error.
        showLoadingDialogRes(R.string.common_requesting);
    }

    @Override
    public void onDestroy() {

        if (this.fetcher != null) {
            // Stopped in onDestroy rather than onDestroyView, and created again only in
            // handleIntent.
            this.fetcher.stop();
            this.fetcher = null;
        }

        super.onDestroy();
    }

    @Override
    public void onResult(int errno, List<EntranceStatistics> records) {

        hideLoading();

        if (errno == 0) {
            if (CollectionUtils.size(records) > 0) {
                // Only the first entry is shown; an empty reply leaves the view as it was.
                EntranceStatistics st = records.get(0);
                this.statisticsView.showStatistics(st);
            }
        } else {
            showError(errno);
        }
    }

}

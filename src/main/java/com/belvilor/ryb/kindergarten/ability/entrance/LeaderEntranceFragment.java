/*
 * Lets a principal browse day-by-day check-in statistics for the whole school or one class.
 * initViews fills the class switch with an extra whole-school entry at the front and wires a
 * pull-up load-more container. Each class selection discards the shown list and starts a fresh
 * EntranceHistoryLoader, whose batches arrive in onHistoryLoaded and are appended to records.
 * Further batches are requested only by the load-more handler, through the current loader. Picking
 * a date opens SomedayEntranceFragment for the chosen class and that day.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.core.base.PlaceHolderActivity;
import com.belvilor.app.view.calendar.DatePickerFragment;
import com.belvilor.app.view.loadmore.AbstractLoadMoreContainer;
import com.belvilor.app.view.loadmore.LoadMoreContainer;
import com.belvilor.app.view.loadmore.LoadMoreHandler;
import com.belvilor.app.view.loadmore.LoadMoreListViewContainer;
import com.belvilor.ryb.d.classes.ClassInfo;
import com.belvilor.ryb.platform.info.InfoManager;
import com.belvilor.ryb.kindergarten.R;
import com.belvilor.ryb.view.ClassSwitchView;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 园长考勤列表界面
 */
public class LeaderEntranceFragment extends BaseFragment
        implements EntranceHistoryLoader.HistoryCallback, ClassSwitchView.ClassSelectListener {

    public static final int REQUEST_PICK_DATE = 0;

    /**
     * Reads records on every call, so assigning a new list and notifying is enough to swap the
     * contents.
     */
    private BaseAdapter adapter;

    private ClassSwitchView classSwitchView;
    /**
     * Holds every batch loaded for the current class, in arrival order; it is replaced, not
     * cleared, when the class changes.
     */
    private List<EntranceStatistics> records;

    /**
     * Created anew in onClassSelected and released in onDestroyView; the load-more handler calls
     * through whichever instance is current.
     */
    private EntranceHistoryLoader historyLoader;
    private AbstractLoadMoreContainer loadMoreContainer;

    public LeaderEntranceFragment() {

        super();

        this.records = new ArrayList<EntranceStatistics>();
    }

    @Override
    public SparseArray<OnClickListener> getActionListeners() {

        SparseArray<OnClickListener> listeners = super.getActionListeners();

        // 设置'选择日期'操作按钮
        listeners.put(R.string.common_tip_date_pick, new OnClickListener() {

            @Override
            public void onClick(View v) {

                PlaceHolderActivity.startFragmentForResultWithIntent(LeaderEntranceFragment.this, DatePickerFragment.class, null, REQUEST_PICK_DATE);
            }
        });

        return listeners;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // 进入指定日期的考勤统计界面
        if (data != null && requestCode == REQUEST_PICK_DATE && resultCode == Activity.RESULT_OK) {
            // Dashes are removed to get the eight-digit form that SomedayEntranceFragment appends
            // clock digits to, so yyyy-MM-dd becomes yyyyMMdd.
            String date = data.getStringExtra("extra_date_picked").replace("-", "");
            if (StringUtils.isEmpty(date)) {
                // Falls back to today: the first 8 characters of yyyyMMddHHmmss are yyyyMMdd.
                date = DateFormatUtil.format(new Date(), "yyyyMMddHHmmss").substring(0, 8);
            }

            Intent intent = new Intent();
            // The chosen class and the day go to SomedayEntranceFragment under its own extra keys.
            intent.putExtra(SomedayEntranceFragment.EXTRA_CLASS_ID, classSwitchView.getChosenClass().getId());
            intent.putExtra(SomedayEntranceFragment.EXTRA_CLASS_NAME, classSwitchView.getChosenClass().getClassName());
            intent.putExtra(SomedayEntranceFragment.EXTRA_PICK_DATE, date);
            PlaceHolderActivity.startWithIntent(SomedayEntranceFragment.class, intent);
        }
    }

    @Override
    public void onDestroyView() {

        // The loader is released and dropped before the view goes away; a new one is made on the
        // next class selection.
        this.historyLoader.release();
        this.historyLoader = null;

        super.onDestroyView();
    }

    @Override
    public void onClassSelected(ClassInfo classInfo) {

        // The loading dialog stays up until the first batch or an error arrives in
        // onHistoryLoaded.
        showLoadingDialogRes(R.string.common_requesting);

        // 清除原有数据
        this.records = new ArrayList<EntranceStatistics>();
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }

        // 重新加载历史数据
        if (this.historyLoader != null) {
            this.historyLoader.release();
        }

        // The adapter reads the records field on every call, so it sees the new empty list. It is
        // notified of the empty list above, before the first batch arrives.
        this.historyLoader = new EntranceHistoryLoader(classInfo.getId(), this);
        this.historyLoader.start();
    }

    @Override
    protected int getLayoutResId() {

        return R.layout.fragment_entrance_leader;
    }

    @Override
    protected void initViews(View realView) {

        /* 切换班级 */

        this.classSwitchView = (ClassSwitchView) realView.findViewById(R.id.switch_class);
        this.classSwitchView.setClassSelectListener(this);

        List<ClassInfo> classes = InfoManager.getInstance().getAccountInfo().getClassesWithStatusZero();

        // 默认显示“全校”标签
        ClassInfo allClassInfo = new ClassInfo();
        // Only the name is set on this entry; its id is whatever a new ClassInfo holds, and
        // onClassSelected passes that id to the loader.
        allClassInfo.setClassName(getString(R.string.module_entrance_all_school));
        classes.add(0, allClassInfo);

        this.classSwitchView.setClasses(classes);

        // 初始化历史数据加载等待界面
        this.loadMoreContainer = (LoadMoreListViewContainer) realView.findViewById(R.id.container_load_more);
        this.loadMoreContainer.reset();

        // 不自动加载，启动上滑加载更多机制
        this.loadMoreContainer.setAutoLoadMore(false);
        this.loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {

                // Asks the current loader for the next batch; the results come back through
                // onHistoryLoaded and are appended.
                historyLoader.loadMore();
            }
        });

        // 初始化历史记录列表
        ListView listView = (ListView) realView.findViewById(R.id.list_view);
        this.adapter = new HistoryAdapter();
        listView.setAdapter(this.adapter);
    }

    @Override
    public void onHistoryLoaded(int errno, List<EntranceStatistics> records) {

        hideLoading();

        // Called for every reply, success or error, so the load-more footer is released in both
        // cases.
        this.loadMoreContainer.loadFinished(false, true);

        if (errno == 0) {
            // 使用本次结果刷新界面
            this.records.addAll(records);
            if (this.adapter != null) {
                this.adapter.notifyDataSetChanged();
            }
        } else {
            showError(errno);
        }
    }

    @Override
    public int getTitleRes() {

        return R.string.module_entrance_title;
    }

    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return CollectionUtils.size(records);
        }

        @Override
        public EntranceStatistics getItem(int position) {

            return records.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_entrance_history, null);
            }

            final EntranceStatistics statistics = getItem(position);

            TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date);

            EntranceStatisticsView statisticsView = (EntranceStatisticsView) convertView.findViewById(R.id.view_statistics);
            // Each row shows one day's date and its statistics block.
            tv_date.setText(statistics.getDate());
            statisticsView.showStatistics(statistics);

            return convertView;
        }
    }

}

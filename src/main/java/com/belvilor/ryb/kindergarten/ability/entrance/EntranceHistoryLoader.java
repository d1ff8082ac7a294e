package com.belvilor.ryb.kindergarten.ability.entrance;

import android.content.res.Resources;

import com.belvilor.app.function.request.AbilityListHandler.MessageCallback;
import com.belvilor.app.core.env.AppEnvInitializer;
import com.belvilor.app.util.Logger;
import com.belvilor.ryb.kindergarten.R;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 加载历史数据工具类
 */
public class EntranceHistoryLoader implements MessageCallback<EntranceStatistics> {

    // 加载的最大历史考勤记录数
    private final static int MAX_RECORD_COUNT = 5;

    // 当前班级ID
    private String classId;

    // 回调
    private HistoryCallback callback;

    // 历史考勤拉取工具
    private EntranceStatisticsRequest fetcher;

    // 历史考勤记录列表
    private List<EntranceStatistics> pendingRecords;

    // 记录加载日期信息
    private Calendar calendar;

    // 周X字符串数组
    private String[] weekNames;

    /**
     * Week-day names are read once. The array is indexed by Calendar.DAY_OF_WEEK minus one, so it
     * needs seven entries starting with Sunday.
     */
    public EntranceHistoryLoader(String classId, HistoryCallback callback) {

        this.classId = classId;
        this.callback = callback;

        this.fetcher = new EntranceStatisticsRequest();
        this.fetcher.setCallback(this);

        this.pendingRecords = new ArrayList<EntranceStatistics>();

        AppEnvInitializer envInitializer = AppEnvInitializer.getInstance();
        Resources res = envInitializer.getContext().getResources();
        this.weekNames = res.getStringArray(R.array.week_st_values);
    }

    /**
     * 加载当天考勤信息(跳过周六/周日)
     */
    private void loadCurrentDay() {

        int nWeek = this.calendar.get(Calendar.DAY_OF_WEEK);

        // 自动跳过周末
        if (nWeek == Calendar.SUNDAY) {
            // Sunday steps back two days and Saturday one, so the query always lands on the Friday
            // before.
            this.calendar.add(Calendar.DATE, -2);
        } else if (nWeek == Calendar.SATURDAY) {
            this.calendar.add(Calendar.DATE, -1);
        }

        // Yields an eight-digit year-month-day string, and the whole day is queried from 000000 to
        // 235959.
        String date = DateFormatUtil.format(this.calendar, "%d%02d%02d");
        String startTime = date + "000000";
        String endTime = date + "235959";

        this.fetcher.queryStatistics(startTime, endTime, classId);
    }

    /**
     * 开始加载最新的历史考勤记录
     */
    public void start() {

        // Each start begins again from the current day.
        this.calendar = Calendar.getInstance();

        loadCurrentDay();
    }

    /**
     * 加载更多历史考勤记录
     */
    public void loadMore() {

        // After release the calendar is null, so loadMore only logs.
        if (this.calendar == null) {
            Logger.warn("you should call get() first");
            return;
        }

        loadCurrentDay();
    }

    /**
     * 释放资源
     */
    public void release() {

        this.calendar = null;
        this.callback = null;

        this.fetcher.stop();
    }

    @Override
    public void onResult(int errno, List<EntranceStatistics> records) {

        // An error or an empty day stops the chain and reports null records. The calendar is not
        // moved, so the next loadMore retries that same day.
        if (errno == 0 && CollectionUtils.size(records) > 0) {

            // 填充当前日期信息
            EntranceStatistics statistics = records.get(0);

            // 当前日期为周几
            int nWeek = calendar.get(Calendar.DAY_OF_WEEK);

            // 周X的字符串信息
            String curDate = StringUtils.concat(DateFormatUtil.formatDate(this.calendar), " ", this.weekNames[nWeek - 1]);
            statistics.setDate(curDate);

            this.pendingRecords.add(statistics);

            // 前移一天
            calendar.add(Calendar.DATE, -1);

            nWeek = calendar.get(Calendar.DAY_OF_WEEK);
            // A batch is reported once it holds at least five days and the step back reached a
            // weekend, so batches end on a Monday. Starting on a Wednesday gives Wed, Tue, Mon,
            // then Fri back to Mon of the week before, which is eight records. Later batches are
            // exactly Friday back to Monday, five records.
            if (this.pendingRecords.size() >= MAX_RECORD_COUNT
                    && (nWeek == Calendar.SUNDAY || nWeek == Calendar.SATURDAY)) {
                // 回调
                if (this.callback != null) {
                    this.callback.onHistoryLoaded(errno, pendingRecords);
                }

                // 清除原有记录
                this.pendingRecords.clear();
            } else {
                // 成功，继续下一天
                loadCurrentDay();
            }
        } else if (this.callback != null) {
            // 回调
            this.callback.onHistoryLoaded(errno, null);
        }
    }

    public interface HistoryCallback {

        /**
         * 历史数据加载回调
         *
         * @param errno 错误码
         * @param records 加载的历史考勤记录
         */
        void onHistoryLoaded(int errno, List<EntranceStatistics> records);
    }
}

/*
 * Lays out one month as a seven-column grid of day cells, adding one child per day in order. Each
 * cell shows the day number and a lunar label and keeps its DateCell as the view tag. setCalendar
 * builds the DateCell list for the given month and hands it to fillDays, which clears the grid and
 * places each cell by weekday. createDayView inflates each cell and highlights today.
 * applyDayColors must run after setCalendar, because it maps child index i to day i + 1, and
 * clicks reach onClick through the tags and are passed on as a day-of-month number.
 */
package com.belvilor.app.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.app.util.Logger;

import lib.common.base.util.time.DateFormatUtil;
import library.core.basic.utils.time.LunarDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Description： 自定义日历控件<br>
 */
public class CalendarMonthView extends GridLayout implements View.OnClickListener {

    // 一周七天
    private static final int DAYS_PER_WEEK = 7;

    /**
     * Side length in pixels of each square cell. The constructor sets it once to the screen width
     * divided by seven with integer division, e.g. 1080 / 7 = 154.
     */
    private int cellSize;

    private OnDayClickListener dayClickListener;

    public CalendarMonthView(Context context) {
        this(context, null);
    }

    public CalendarMonthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarMonthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setColumnCount(DAYS_PER_WEEK);

        if (cellSize <= 0) {
            cellSize = UiUtils.getScreenWidth() / DAYS_PER_WEEK;
        }
    }

    /**
     * Keys of dayColors are days of the month and values are drawable resource ids.
     * SparseIntArray.get returns 0 for an absent key, so the > 0 test skips days without an entry.
     * Only cells with a negative relativeToToday get white text and the background; the other
     * matching days are only logged.
     */
    public void applyDayColors(SparseIntArray dayColors) {

        if (null == dayColors || dayColors.size() == 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {

            // fillDays added child i for day i + 1, so day 1 is looked up under key 1.
            int bgResId = dayColors.get(i + 1);

            if (bgResId > 0) {
                //通过tag获取索引
                View dateContainer = getChildAt(i);
                DateCell dateCell = (DateCell) dateContainer.getTag();

                if (dateCell.relativeToToday < 0) {
                    //今天之前的日期
                    dateCell.dateView.setTextColor(Color.WHITE);
                    dateCell.lunarView.setTextColor(Color.WHITE);
                    dateContainer.setBackgroundResource(bgResId);
                }
                Logger.debug("date:" + dateCell.dayOfMonth);
            }
        }
    }

    /**
     * 设置日期点击监听器
     */
    public void setOnItemClickListener(OnDayClickListener listener) {
        dayClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        DateCell dateCell = (DateCell) v.getTag();
        if (null != dayClickListener) {
            // Only the day number leaves this view; the listener has to work out the year and
            // month itself.
            dayClickListener.onDayClick(dateCell.dayOfMonth);
        }
    }

    /**
     * The passed Calendar is modified: it is moved to day 1 and then stepped one day at a time, so
     * on return it points to the first day of the following month. The do-while always adds at
     * least the first day, so a 30-day month yields 30 cells.
     */
    public void setCalendar(Calendar calendar) {

        Logger.debug("Enter");
        // 当前日期
        Calendar now = Calendar.getInstance();

        List<DateCell> cellList = new ArrayList<>();

        int curMonth = calendar.get(Calendar.MONTH);
        // 每月第一天
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        do {

            DateCell dateCell = new DateCell(calendar);
            // A value of 0 marks today, which createDayView highlights; applyDayColors acts only
            // on negative values.
            dateCell.relativeToToday = DateFormatUtil.dayDifference(calendar, now);
            cellList.add(dateCell);

            calendar.add(Calendar.DAY_OF_MONTH, 1);

        } while (curMonth == calendar.get(Calendar.MONTH));

        fillDays(cellList);

        Logger.debug("Leave");
    }

    /**
     * 填充日期视图
     *
     * @param cellList 填充日期数据列表
     */
    private void fillDays(List<DateCell> cellList) {

        Logger.debug("Enter");
        // 首先清空原有数据
        removeAllViews();

        if (cellList.isEmpty()) {
            return;
        }
        // 每月第一天是星期几
        int remains = cellList.get(0).weekday;

        for (DateCell dateCell : cellList) {

            // 第一个参数: 该日期所在行
            // 第二个参数: 该日期所在列
            Spec row = GridLayout.spec((dateCell.dayOfMonth + remains - 2) / DAYS_PER_WEEK );
            // 周日为第1天，周一为第2天
            Spec col = GridLayout.spec(dateCell.weekday - 1);
            LayoutParams params = new GridLayout.LayoutParams(row, col);
            params.height = params.width = cellSize;
            // The margins are raw pixels and are not scaled by screen density.
            params.setMargins(0, 10, 0, 10);

            addView(createDayView(dateCell), params);
        }

        Logger.debug("Leave");
    }

    private View createDayView(DateCell dateCell) {
        // The view is inflated without a parent; fillDays attaches it with the grid's
        // LayoutParams.
        View containerView = View.inflate(getContext(), R.layout.view_calendar_date, null);

        if (null != dateCell) {

            containerView.setTag(dateCell);

            dateCell.dateView = (TextView) containerView.findViewById(R.id.date);
            dateCell.lunarView = (TextView) containerView.findViewById(R.id.cn_date);
            dateCell.dateView.setText(String.valueOf(dateCell.dayOfMonth));
            dateCell.lunarView.setText(dateCell.lunarName);

            //如果为今天
            if (dateCell.relativeToToday == 0) {
                dateCell.dateView.setTextColor(Color.WHITE);
                dateCell.lunarView.setTextColor(Color.WHITE);
                containerView.setBackgroundResource(R.drawable.bg_date_today);
            }

            // This view handles the click itself and reads the DateCell back from the tag in
            // onClick.
            containerView.setOnClickListener(this);
        }

        return containerView;
    }

    /**
     * 日期点击监听器
     */
    public interface OnDayClickListener {

        void onDayClick(int day);
    }

    /**
     * 日期项
     */
    class DateCell {

        /**
         * createDayView fills this in; it stays null until the cell is inflated.
         */
        TextView dateView;

        TextView lunarView;

        int dayOfMonth;

        /**
         * Holds the Calendar.DAY_OF_WEEK value, Sunday = 1 through Saturday = 7; fillDays uses it
         * directly as column plus one.
         */
        int weekday;

        //相对今天的偏移量
        int relativeToToday;

        String lunarName;

        /**
         * Copies the values from the Calendar at its current day, so the later steps of
         * setCalendar's loop do not change this cell.
         */
        DateCell(Calendar calendar) {
            this.dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            this.weekday = calendar.get(Calendar.DAY_OF_WEEK);
            this.lunarName = new LunarDate(calendar).toString();
        }
    }
}

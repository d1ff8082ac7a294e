/*
 * Pages through months with a ViewPager, one CalendarMonthView per page, starting at January of
 * START_YEAR. A page's month is found by offsetting the current date by the page's distance from
 * currentMonthIndex, which is the page of the month when init ran. The inner adapter builds the
 * pages and tracks them in pageViews. It also receives day clicks from every page and turns them
 * into year, month and day for OnDateClickListener. Page selection is reported to
 * OnMonthChangeListener as the year and a 1-based month.
 */
package com.belvilor.app.view.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.app.util.Logger;
import com.belvilor.app.view.widget.BaseViewPager;

import java.util.Calendar;

/**
 * Description：自定义日历控件<br>
 */
public class CalendarViewPager extends BaseViewPager {

    //当前月份索引
    private int currentMonthIndex;

    //显示月份View
    private SparseArray<CalendarMonthView> pageViews;

    private static final int START_YEAR = 2000, END_YEAR = 2050;

    /**
     * (2050 - 2000) * 12 = 600 pages, indexed 0 to 599.
     */
    private static final int PAGE_COUNT = (END_YEAR - START_YEAR) * 12;

    private OnDateClickListener dateClickListener;

    private OnMonthChangeListener monthChangeListener;

    public CalendarViewPager(Context context) {
        this(context, null);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Returns null if the current page is not in pageViews.
     */
    public CalendarMonthView getCurrentView() {
        return pageViews.get(getCurrentItem());
    }

    /**
     * 设置日期点击监听器
     */
    public void setOnDateClickListener(OnDateClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
        // init selects the first page before any page listener exists, so the starting month is
        // reported through this post, 100 ms later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                dispatchMonthChange(getCurrentItem());
            }
        }, 100);
    }

    private void init() {
        // Holds the live pages keyed by position; instantiateItem adds them and destroyItem
        // removes them.
        pageViews = new SparseArray<>(3);
        //设置预留未显示View个数，总数=1+数值*2
        setOffscreenPageLimit(1);
        setAdapter(new CalendarDateAdapter());
        Calendar calendar = Calendar.getInstance();
        // The index is the number of years since START_YEAR times 12, plus the zero-based month,
        // so page 0 is January of START_YEAR.
        currentMonthIndex = (calendar.get(Calendar.YEAR) - START_YEAR) * 12 + calendar.get(Calendar.MONTH);
        setCurrentItem(currentMonthIndex);
        //月份变化监听
        setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                dispatchMonthChange(position);
            }
        });
    }

    private void dispatchMonthChange(int position) {
        if (null != monthChangeListener) {
            Calendar calendar = Calendar.getInstance();
            // For example, position = currentMonthIndex - 1 gives the month before the current
            // one. MONTH is zero-based, hence the + 1.
            calendar.add(Calendar.MONTH, position - currentMonthIndex);
            monthChangeListener.onMonthChanged(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
        }
    }

    private class CalendarDateAdapter extends PagerAdapter implements CalendarMonthView.OnDayClickListener {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.debug("destroyItem position: " + position);
            CalendarMonthView view = (CalendarMonthView) object;
            // Detaches the adapter so a discarded page no longer holds it as its listener.
            view.setOnItemClickListener(null);
            container.removeView(view);
            pageViews.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.debug("instantiateItem position: " + position);
            CalendarMonthView calendarDateView = new CalendarMonthView(getContext());
            calendarDateView.setOnItemClickListener(this);

            // 以当前月份为基准偏移
            Calendar calendar = Calendar.getInstance();
            // Calendar.add rolls the year over as needed, e.g. month 11 plus 1 becomes month 0 of
            // the next year.
            calendar.add(Calendar.MONTH, position - currentMonthIndex);

            calendarDateView.setCalendar(calendar);

            container.addView(calendarDateView);

            pageViews.put(position, calendarDateView);

            return calendarDateView;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void onDayClick(int day) {
            if (null != dateClickListener) {
                Calendar calendar = Calendar.getInstance();
                // The day comes from the clicked page, but the year and month come from the
                // selected page, so this assumes the click came from that page.
                calendar.add(Calendar.MONTH, getCurrentItem() - currentMonthIndex);
                dateClickListener.onDateClick(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, day);
            }
        }
    }

    /**
     * 日期点击监听器
     */
    public interface OnDateClickListener {
        void onDateClick(int year, int month, int day);
    }

    public interface OnMonthChangeListener {
        void onMonthChanged(int year, int month);
    }
}

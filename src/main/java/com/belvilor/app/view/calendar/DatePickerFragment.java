/*
 * Screen for picking one date from the paged calendar. onCreateView registers this fragment as
 * both listeners of the CalendarViewPager and reads optional start and end limits, given as
 * yyyy-MM-dd strings, from the host activity's intent. It also builds a row of weekday labels.
 * Each month change rewrites the activity's second title. Each day click is formatted as
 * yyyy-MM-dd and checked against the limits, then either rejected with a toast or returned under
 * EXTRA_DATE_PICKED as an OK result that finishes the activity.
 */
package com.belvilor.app.view.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.R;
import com.belvilor.app.core.base.BaseActivity;
import com.belvilor.app.core.base.BaseFragment;
import com.belvilor.app.utils.ui.ToastUtils;

import lib.common.base.util.time.DateFormatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DatePickerFragment extends BaseFragment
        implements CalendarViewPager.OnMonthChangeListener, CalendarViewPager.OnDateClickListener {

    public static final String EXTRA_DATE_PICKED = "extra_date_picked";

    public static final String EXTRA_CHOOSE_START = "extra_choose_start";

    public static final String EXTRA_CHOOSE_END = "extra_choose_end";

    /**
     * Inclusive bounds, parsed at midnight of their day. They are null when absent or unparseable,
     * which switches the range check off.
     */
    private Date startDate;

    private Date endDate;

    /**
     * The bounds are inclusive: a click formatted to the same string as EXTRA_CHOOSE_END parses to
     * the same time and passes. A date string that fails to parse is rejected.
     */
    private boolean isInRange(String curDate) {

        //如果入参为空， 则所有日期都通过检查
        if (null == startDate || null == endDate || startDate.getTime() > endDate.getTime()) {
            return true;
        }

        //检查日期是否在声明周期内
        Date date = parseDate(curDate);
        return null != date && startDate.getTime() <= date.getTime() && date.getTime() <= endDate.getTime();

    }

    private Date parseDate(String dateStr) {
        //解析为日期格式
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            return format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onMonthChanged(int year, int month) {
        BaseActivity activity = getBaseActivity();
        if (null != activity) {
            // The month is 1-based and zero-padded, e.g. month 3 is shown as "03".
            activity.setTitle2(String.format(Locale.getDefault(),"%d - %02d", year, month));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_date_select, container, false);

        //初始化当前界面
        CalendarViewPager pickerPager = (CalendarViewPager) rootView.findViewById(R.id.calendar_pager);

        pickerPager.setOnMonthChangeListener(this);
        pickerPager.setOnDateClickListener(this);

        Activity activity = getActivity();
        // If there is no intent, the limits keep their previous values.
        Intent intent = getActivity().getIntent();
        if (null != intent) {
            String startDateStr = intent.getStringExtra(EXTRA_CHOOSE_START);
            String endDateStr = intent.getStringExtra(EXTRA_CHOOSE_END);
            // Both extras are required; if only one is given, no limit applies.
            if (null != startDateStr && null != endDateStr) {
                //解析为日期格式
                startDate = parseDate(startDateStr);
                endDate = parseDate(endDateStr);
            } else {
                //如果不存在起始、截止日期，则均不处理
                startDate = endDate = null;
            }
        }
        //初始化星期栏
        LinearLayout indicatorContainer = (LinearLayout) rootView.findViewById(R.id.indicator);

        // A width of 0 with equal weight splits the row evenly across the labels; the same params
        // object is reused for every label.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        String[] week = getResources().getStringArray(R.array.week_values);
        for (String day : week) {
            TextView dayText = new TextView(activity);
            dayText.setText(day);
            dayText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            dayText.setTextColor(getResources().getColor(android.R.color.white));
            indicatorContainer.addView(dayText, layoutParams);
        }

        return rootView;
    }

    @Override
    public void onDateClick(int year, int month, int day) {

        String dateStr = String.format(Locale.getDefault(),"%d-%02d-%02d", year, month, day);

        // isInRange returns false only when both limits are non-null, so the formatting below
        // never receives null.
        if (!isInRange(dateStr)) {
            //日期输入超出范围
            ToastUtils.show(getActivity(), getString(R.string.date_pick_out_limit,
                    DateFormatUtil.format(startDate, "MM月dd日"), DateFormatUtil.format(endDate, "MM月dd日")));
            return;
        }

        //日期结果返回
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DATE_PICKED, dateStr);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    protected int getOptionsMenuId() {
        return 0;
    }
}

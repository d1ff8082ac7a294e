/*
 * Fills a month view and a day view from one date string. The string is split into parts with
 * DateFormatUtil.getDatePart: part 0 is shown as-is, and part 2 is parsed as the month number.
 */
package com.belvilor.ryb.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belvilor.ryb.R;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.time.DateFormatUtil;

/**
 * 日期标题的ViewHolder
 * 
 */
public class DateLabelHolder {

    private TextView monthText;

    private TextView dateText;

    private Context  context;

    public DateLabelHolder(View layout, int monthId, int dateId) {
        this.context = layout.getContext();
        this.monthText = (TextView) layout.findViewById(monthId);
        this.dateText = (TextView) layout.findViewById(dateId);

    }

    /**
     * 绑定日期数据
     * 
     * @param postDate 日期
     */
    public void bind(String postDate) {
        String day = DateFormatUtil.getDatePart(postDate, 0);
        String month = DateFormatUtil.getDatePart(postDate, 2);

        dateText.setText(day);

        // An unparseable month part falls back to 1, so the label is still formatted from a
        // number.
        int value = CollectionUtils.parseInt(month, 1);
        monthText.setText(context.getString(R.string.common_time_month_sf, value));
    }
}

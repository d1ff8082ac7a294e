/*
 * A frame that inflates the statistics layout and fills its four text views from an
 * EntranceStatistics: entry, leave and total counts, plus the attendance rate as a percentage with
 * one decimal.
 */
package com.belvilor.ryb.kindergarten.ability.entrance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belvilor.ryb.kindergarten.R;

import java.util.Locale;

/**
 * EntranceStatisticsView
 */
public class EntranceStatisticsView extends FrameLayout {

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public EntranceStatisticsView(Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs attrs
     */
    public EntranceStatisticsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context  上下文
     * @param attrs    attrs
     * @param defStyle defStyle
     */
    public EntranceStatisticsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout is inflated into this frame at construction, so showStatistics can find its
        // text views right away.
        inflate(context, R.layout.view_entrance_statistics, this);
    }

    /**
     * 展示数据信息
     *
     */
    public void showStatistics(EntranceStatistics statistics) {
        // The views are looked up again on every call, since no references are kept.
        TextView enterTextView = (TextView) findViewById(R.id.tv_count_enter);
        TextView leaveTextView = (TextView) findViewById(R.id.tv_count_leave);
        TextView totalTextView = (TextView) findViewById(R.id.tv_count_total);
        TextView rateTextView = (TextView) findViewById(R.id.tv_attence_rate);

        enterTextView.setText(String.valueOf(statistics.getEnterCount()));
        leaveTextView.setText(String.valueOf(statistics.getLeaveCount()));
        totalTextView.setText(String.valueOf(statistics.getTotalCount()));

        // Either count being 0 shows "0%". A total of 0 would otherwise divide by zero.
        if (statistics.getEnterCount() == 0 || statistics.getTotalCount() == 0) {
            rateTextView.setText("0%");
        } else {
            // Rate is entry count * 100 / total, with one decimal; for example, 45 of 50 gives
            // "90.0%". The default locale picks the decimal separator.
            rateTextView.setText(String.format(Locale.getDefault(), "%.1f%%", statistics.getEnterCount() * 100.0f
                    / (float)statistics.getTotalCount()));
        }
    }
}

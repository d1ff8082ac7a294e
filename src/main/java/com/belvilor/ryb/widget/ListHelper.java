/*
 * Static helpers for published-item lists. They join names into comma-separated text, pick a media
 * summary string from the normal and special counts, build an item's media area, size grid cells,
 * and compute term date ranges around the August 31 and September 1 boundaries through LunarDate.
 * The helpers share no state. Each uses only its arguments, the two date-suffix constants, the
 * current calendar when given no date or a year of zero, and resources from the passed Context.
 */
package com.belvilor.ryb.widget;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.app.plugin.audio.AudioPlayView;
import com.belvilor.app.model.tag.TagItem;
import com.belvilor.app.entity.resource.ResourceInfo;
import lib.common.base.model.option.OptionItem;
import com.belvilor.app.util.Logger;
import com.belvilor.app.utils.ui.UiUtils;
import com.belvilor.ryb.R;
import com.belvilor.ryb.publish.PublishedInfo;
import com.belvilor.ryb.support.resource.display.PhotoListDisplayView;
import com.belvilor.ryb.support.resource.display.ResourceDisplay;
import com.belvilor.ryb.support.resource.display.ResourceGridView;

import lib.common.base.util.CollectionUtils;
import lib.common.base.util.StringUtils;
import lib.common.base.util.time.DateFormatUtil;
import library.core.basic.utils.time.LunarDate;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * List工具类的
 * 
 */
public class ListHelper {

    /**
     * Appended to a year number to form the start date of the September half of a term year.
     */
    private static final String SEPTEMBER_START = "-09-01";

    /**
     * Appended to a year number to form the last date of the half that ends in August.
     */
    private static final String AUGUST_END      = "-08-31";

    /**
     * 名称列表以', '组合展示
     * 
     * @param list
     * @return
     */
    public static String joinNames(List<? extends OptionItem> list) {

        Logger.callerInfo();
        String text = "";

        // 没有名称
        if (list == null || list.isEmpty()) { return text; }

        // 组合名称
        for (int i = 0; i < list.size(); i++) {
            // The separator goes only between entries, so three values give "a, b, c" with no
            // trailing comma.
            text = text.concat(String.valueOf(list.get(i).getValue()));
            if (i < list.size() - 1) {
                text = text.concat(", ");
            }
        }

        return text;
    }

    /**
     * List<String>以', '组合展示
     * 
     * @param strings
     * @return
     */
    public static String joinStrings(List<String> strings) {
        Logger.callerInfo();

        String text = "";

        // 没有内容
        if (strings == null || strings.isEmpty()) { return text; }

        // 组合list内容
        for (int i = 0; i < strings.size(); i++) {
            text = text.concat(String.valueOf(strings.get(i)));
            if (i < strings.size() - 1) {
                text = text.concat(", ");
            }
        }

        return text;
    }

    /**
     * 类型名称列表以', '组合展示
     * 
     * @param types
     * @return String
     */
    public static String joinTypeNames(List<TagItem> types) {
        Logger.callerInfo();
        String text = "";
        // 没有内容
        if (types == null || types.isEmpty()) { return text; }
        // 组合list
        for (TagItem typeItem : types) {
            // Only tags whose type is 0 are joined. The first match sets the text, so no leading
            // separator appears.
            if (typeItem.getType() == 0)
            {
                if (text.length() == 0) {
                    text = typeItem.getName();
                }
                else {
                    text = text.concat(", ").concat(String.valueOf(typeItem.getName()));
                }
            }
        }
        return text;
    }

    public static String getActionText(Context context, PublishedInfo bean) {
        String actionText = getActionTextWithDefault(context, bean,
                R.string.module_dynamic_action_text);

        return actionText;
    }

    /**
     * 根据发布资源计算事件描述信息
     * 
     * @param context 上下文
     * @return 描述信息
     */
    public static String getActionTextWithDefault(Context context, PublishedInfo bean, int subject) {
        Logger.callerInfo();
        // Four outcomes: both counts above zero use module_action_media, only special uses
        // module_action_video, only normal uses module_action_photo, and neither falls back to the
        // subject resource. For example, 2 normal and 0 special gives module_action_photo
        // formatted with 2. Counts of zero or below count as none.
        int count = bean.getNormalCount();
        int movie = bean.getSpecialCount();

        String actionMedia;
        if (count > 0 && movie > 0) {
            actionMedia = context.getString(R.string.module_action_media, count, movie);
        }
        else if (movie > 0) {
            actionMedia = context.getString(R.string.module_action_video, movie);
        }
        else if (count > 0) {
            actionMedia = context.getString(R.string.module_action_photo, count);
        }
        else {
            actionMedia = context.getString(subject);
        }

        return actionMedia;
    }

    /**
     * 显示区域数字的Label, 用于在图片区域显示有多少对媒体
     * 
     * @param context
     * @param count
     * @return
     */
    public static View createCountView(Context context, int count) {
        Logger.callerInfo();
        TextView label = new TextView(context);
        // The count is followed by " >" and formatted in the default locale. setTextSize takes the
        // 24 in sp.
        label.setText(String.format(Locale.getDefault(), "%d >", count));
        label.setBackgroundColor(0x60000000);
        label.setTextColor(0xffffffff);
        label.setTextSize(24);
        label.setGravity(Gravity.CENTER);

        label.getPaint().setFakeBoldText(true);

        return label;
    }

    /**
     * 填充媒体布局资源的容器
     * 
     * @param context
     * @param container
     * @param event
     */
    public static void fillMediaLayout(Context context, LinearLayout container,
            PublishedInfo event) {
        Logger.callerInfo();
        // Existing children are cleared so that binding the container again does not stack another
        // media area on top.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // 列出附件
        List<ResourceInfo> items = event.getItems();

        ResourceDisplay display;
        // 显示媒体的组件
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Up to 3 normal and at most 1 special resource fit the grid display. For example, 4
        // normal and 0 special switch to the photo list display.
        if (event.getNormalCount() <= 3 && event.getSpecialCount() <= 1) {
            // 格子布局
            ResourceGridView grid = new ResourceGridView(context);
            display = grid;
        }
        else {
            // 列表布局
            PhotoListDisplayView list = new PhotoListDisplayView(context);
            display = list;
        }

        // The display is attached before showResources receives the items and both counts.
        container.addView((View) display, params);
        display.showResources(items, event.getNormalCount(), event.getSpecialCount());

        // 媒体项(音频控件)
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A new params object is built for the audio views, so the 10dp left margin does not
        // affect the display added above. The start margin is also set where the API supports it,
        // so it holds in right-to-left layouts.
        int margin = UiUtils.dpToPx(10f);

        ((LinearLayout.LayoutParams) params).leftMargin = margin;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((LinearLayout.LayoutParams) params).setMarginStart(margin);
        }

        // Each item of type 1 gets its own play view, appended below the display in list order.
        for (ResourceInfo item : items) {
            if (item.getType() == 1) {
                // 音频文件
                AudioPlayView play = new AudioPlayView(context);
                play.play(item.getUrl());
                container.addView(play, params);
            }
        }
    }

    /**
     * 设置文本, 若为空则隐藏文本控件
     * 
     * @param text view
     * @param value text to show
     */
    public static void setTextOrHide(TextView text, String value) {
        if (text == null) { return; }

        if (StringUtils.isEmpty(value)) {
            text.setVisibility(View.GONE);
        }
        else {
            text.setText(value.trim());
            text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds square cell params for a grid with count columns. The first cell of each row is 1 px
     * wider and has no left margin. Rows after the first get a top margin. For example, with count
     * 3, size 100 and margin 8, index 0 gives width 101 and no margins, and index 4 gives a left
     * and top margin of 8.
     */
    public static GridLayout.LayoutParams gridParams(int index, int count, int size, int margin) {

        GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                new ViewGroup.LayoutParams(size, size));

        if (index % count == 0) // 第一列
        {
            params.width++;
            params.leftMargin = 0;

        }
        else {
            params.leftMargin = margin;
        }

        if (index >= count) // 超过1行
        {
            params.topMargin = margin;
        }

        return params;
    }

    /**
     * 根据输入的日期, 返回其所在的学期（以开学日期和8.31号截取）
     * 
     * @param date 日期
     * @return 起始时间和截止时间，
     */
    public static String[] getTermRangeByDate(String date) {
        // An empty date means today, formatted by DateFormatUtil.formatDate.
        if (StringUtils.isEmpty(date)) {
            date = DateFormatUtil.formatDate(Calendar.getInstance());
        }
        // Parts 1 and 2 are parsed as the year and month numbers, with 0 when a part cannot be
        // parsed.
        String year = DateFormatUtil.getDatePart(date, 1);
        int value = CollectionUtils.parseInt(year, 0);

        String month = DateFormatUtil.getDatePart(date, 2);
        int monthValue = CollectionUtils.parseInt(month, 0);

        String[] days = new String[2];

        // For a month before 9 in year Y, the split point is termBefore(Y-08-31). A date before it
        // belongs to the term (Y-1)-09-01 to the split point, and a later date to the split point
        // through Y-08-31. The comparison is on strings through StringUtils.compare.
        if (monthValue < 9) {// 9月之前
            String endDay = year + AUGUST_END;
            String monthDay = LunarDate.termBefore(endDay);
            if (StringUtils.compare(date, monthDay) < 0) {
                // 起始日期为上一年
                days[0] = (value - 1) + SEPTEMBER_START;
                days[1] = monthDay;
            }
            else {
                days[0] = monthDay;
                days[1] = endDay;
            }
        }
        else {
            // From month 9 on, the split point is termAfter(Y-09-01). A date before it gives
            // Y-09-01 to the split point, and a later date gives the split point to (Y+1)-09-01.
            String startDate = year + SEPTEMBER_START;
            String monthDay = LunarDate.termAfter(startDate);
            if (StringUtils.compare(date, monthDay) < 0) {
                days[0] = startDate;
                days[1] = monthDay;
            }
            else {
                days[0] = monthDay;
                days[1] = (value + 1) + SEPTEMBER_START;
            }
        }

        return days;
    }

    /**
     * 根据year值确定学期的时间区间, year=0时取当前年
     * 
     * @param year 年份, 0表示当前年
     * @param term true 取截止到8月31日的区间; false 取从9月1日开始的区间
     * @return
     */
    public static String[] getTermRangeByYear(int year, boolean term) {

        String[] termRange = new String[2];
        // Year 0 is replaced by the calendar's current year before any range is built.
        if (year == 0) {// 当前年
            Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
        }

        // With term true the range ends at Y-08-31 and starts at termBefore of that date. With
        // false it starts at Y-09-01 and ends at termAfter of that date.
        if (term) {
            String firstDay = year + AUGUST_END;
            termRange[0] = LunarDate.termBefore(firstDay);
            termRange[1] = firstDay;
        }
        else {
            String startDate = year + SEPTEMBER_START;
            String monthDay = LunarDate.termAfter(startDate);
            termRange[0] = startDate;
            termRange[1] = monthDay;
        }

        return termRange;
    }
}

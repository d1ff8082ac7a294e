/*
 * Converts a Gregorian date to its Chinese lunar month and day through ChineseCalendar. It also
 * finds the lunar new year, the first day of the first month, on or before a date or after it.
 * toString renders the month name on the first day and the day name otherwise.
 */
package library.core.basic.utils.time;

import android.icu.util.ChineseCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 农历日期；学期以春节（正月初一）为界。
 */
public class LunarDate {

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};

    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private final int month;

    private final boolean leapMonth;

    private final int day;

    public LunarDate(Calendar calendar) {
        ChineseCalendar cc = new ChineseCalendar(calendar.getTime());
        // MONTH is zero-based, matching the index into MONTH_NAMES.
        month = cc.get(ChineseCalendar.MONTH);
        leapMonth = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
        day = cc.get(ChineseCalendar.DAY_OF_MONTH);
    }

    /** 初一显示月名（如 "正月"、"闰四月"），其余显示日名（如 "初五"、"廿三"） */
    @Override
    public String toString() {
        if (day == 1) {
            return (leapMonth ? "闰" : "") + MONTH_NAMES[month] + "月";
        }
        // Tens are special-cased because day % 10 - 1 would be -1 and index DIGITS out of range.
        if (day == 10 || day == 20 || day == 30) {
            return day == 10 ? "初十" : (day == 20 ? "二十" : "三十");
        }
        // Day 23 gives DAY_TENS[2] plus DIGITS[2], "廿三"; day 5 gives "初五".
        return DAY_TENS[day / 10] + DIGITS[day % 10 - 1];
    }

    /** 该日(yyyy-MM-dd)所在农历年的春节，即不晚于该日的最近一个春节 */
    public static String termBefore(String date) {
        return springFestival(date, 0);
    }

    /** 该日(yyyy-MM-dd)之后的第一个春节 */
    public static String termAfter(String date) {
        return springFestival(date, 1);
    }

    private static String springFestival(String date, int yearOffset) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date parsed;
        try {
            // Any parse failure, including a null date, returns "".
            parsed = sdf.parse(date);
        } catch (Exception e) {
            return "";
        }
        ChineseCalendar cc = new ChineseCalendar(parsed);
        // A date before the lunar new year still belongs to the previous lunar year, so offset 0
        // returns that earlier festival.
        int year = cc.get(ChineseCalendar.EXTENDED_YEAR) + yearOffset;
        cc.clear();
        cc.set(ChineseCalendar.EXTENDED_YEAR, year);
        cc.set(ChineseCalendar.MONTH, 0);
        cc.set(ChineseCalendar.IS_LEAP_MONTH, 0);
        cc.set(ChineseCalendar.DAY_OF_MONTH, 1);
        return sdf.format(cc.getTime());
    }
}
